/*
 * ImageView that clips its drawing to a rounded rectangle the size of the view; the radius is
 * fixed once at construction and the path is rebuilt on every draw.
 */
package com.solbenix.cshcar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像：图片画在圆角矩形内
 */
public class RectangleView extends ImageView {

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RectangleView(Context context) {
		super(context);
		init(context);
	}

	public RectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RectangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Converts to pixels: at density 3.0 the radius is 6 × 3 = 18 px.
	 */
	private void init(Context context) {
		// 圆角半径6dp
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt from the current size on each draw so a resize is followed; the reset keeps
		// earlier shapes from piling up in the path.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Save and restore keep the clip from reaching whatever is drawn on this canvas after the
		// image.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
