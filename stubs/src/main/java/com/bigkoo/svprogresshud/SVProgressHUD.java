/*
 * Stand-in for the progress/notice HUD library class SVProgressHUD (no registry serves it as a jar).
 * Written from the app's callers: a small overlay added over the activity's content
 * (android.R.id.content) with a spinner and the status text. show()/showWithStatus() stay until
 * dismiss(); the error, success and info forms go away by themselves after about a second.
 * The overlay carries the tag "SVProgressHUD"; its TextView holds the text shown.
 */
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

	public enum SVProgressHUDMaskType {
		Clear
	}

	private static final long DISMISS_DELAY = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FrameLayout overlay;
	private final ProgressBar progress;
	private final TextView tvStatus;

	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public SVProgressHUD(Context context) {
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		overlay = new FrameLayout(context);
		overlay.setTag("SVProgressHUD");
		// The Clear mask: the screen stays visible but takes no touches while the HUD is up.
		overlay.setClickable(true);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(pad, pad, pad, pad);
		box.setBackgroundColor(0xCC000000);

		progress = new ProgressBar(context);
		box.addView(progress, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tvStatus = new TextView(context);
		tvStatus.setTextColor(Color.WHITE);
		tvStatus.setGravity(Gravity.CENTER);
		box.addView(tvStatus, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		overlay.addView(box, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void show() {
		showInternal(null, true, false);
	}

	public void showWithStatus(String status) {
		showInternal(status, true, false);
	}

	public void showErrorWithStatus(String status) {
		showInternal(status, false, true);
	}

	public void showErrorWithStatus(String status, SVProgressHUDMaskType maskType) {
		showInternal(status, false, true);
	}

	public void showSuccessWithStatus(String status) {
		showInternal(status, false, true);
	}

	public void showInfoWithStatus(String status) {
		showInternal(status, false, true);
	}

	public void dismiss() {
		handler.removeCallbacks(dismissRunnable);
		ViewGroup parent = (ViewGroup) overlay.getParent();
		if (parent != null) {
			parent.removeView(overlay);
		}
	}

	public boolean isShowing() {
		return overlay.getParent() != null;
	}

	private void showInternal(String status, boolean spinner, boolean autoDismiss) {
		handler.removeCallbacks(dismissRunnable);
		progress.setVisibility(spinner ? View.VISIBLE : View.GONE);
		tvStatus.setText(status);
		tvStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);

		// Re-added on every show so that the HUD sits above anything added since.
		ViewGroup parent = (ViewGroup) overlay.getParent();
		if (parent != null) {
			parent.removeView(overlay);
		}
		ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
		content.addView(overlay, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (autoDismiss) {
			handler.postDelayed(dismissRunnable, DISMISS_DELAY);
		}
	}
}
