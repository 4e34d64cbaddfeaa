/*
 * Stand-in for the switch library's ToggleButton (no registry serves it as a jar).
 * Written from the app's callers: a View drawn as a track with a knob that keeps an on/off state.
 * isOn() tells it; setToggleOn/setToggleOff change it without calling the listener; a tap
 * (a click, while the view is clickable) flips it and calls OnToggleChanged, as toggleOn() does.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int COLOR_ON = 0xFF4EBB7F;
	private static final int COLOR_OFF = 0xFFDADBDA;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean on;
	private OnToggleChanged listener;

	/**
	 * XML attributes such as the colours are ignored here; the library reads them.
	 */
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeAndNotify(!on);
			}
		});
	}

	public boolean isOn() {
		return on;
	}

	public void setToggleOn() {
		setState(true);
	}

	public void setToggleOff() {
		setState(false);
	}

	/** The argument (animate or not) changes nothing here: the state is drawn at once. */
	public void setToggleOn(boolean animate) {
		setState(true);
	}

	public void setToggleOff(boolean animate) {
		setState(false);
	}

	public void toggleOn() {
		changeAndNotify(true);
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	private void setState(boolean on) {
		this.on = on;
		invalidate();
	}

	private void changeAndNotify(boolean on) {
		setState(on);
		if (listener != null) {
			listener.onToggle(on);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(on ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
	}
}
