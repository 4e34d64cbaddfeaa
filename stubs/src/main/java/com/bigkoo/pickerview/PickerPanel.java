/*
 * Part of the stand-in for the picker library (OptionsPickerView, TimePickerView); no registry
 * serves it as a jar. The frame both pickers share: an overlay added over the activity's content
 * (android.R.id.content) with a bar holding "取消", the title and "确定", and below it the
 * picker's own columns.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class PickerPanel {

	protected final Context context;
	protected final LinearLayout columns;
	private final FrameLayout overlay;
	private final TextView tvTitle;
	private boolean cancelable;

	PickerPanel(Context context, String tag) {
		this.context = context;

		overlay = new FrameLayout(context);
		overlay.setTag(tag);
		overlay.setBackgroundColor(0x66000000);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setClickable(true);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bar.addView(btnCancel);
		tvTitle = new TextView(context);
		tvTitle.setGravity(Gravity.CENTER);
		bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button btnSubmit = new Button(context);
		btnSubmit.setText("确定");
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
				dismiss();
			}
		});
		bar.addView(btnSubmit);
		panel.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		panel.addView(columns, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

		overlay.addView(panel, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/** Called when "确定" is pressed, before the picker goes away. */
	abstract void onSubmit();

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void show() {
		if (overlay.getParent() != null) {
			return;
		}
		ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
		content.addView(overlay, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	void dismiss() {
		ViewGroup parent = (ViewGroup) overlay.getParent();
		if (parent != null) {
			parent.removeView(overlay);
		}
	}

	protected int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
