/*
 * Three matrices make up the picture's on-screen transform. The base matrix fits the drawable into
 * the view, and the supp matrix holds the user's zoom and pan on top of it. The draw matrix is
 * their product and is handed to the ImageView. Every change to the supp matrix passes through
 * checkAndDisplayMatrix, which clamps the picture and records which horizontal edge is reached.
 * onScroll reads that edge to decide when to let the parent take the drag. update must run after
 * the drawable or the view size changes; the constructor runs it once, and PhotoView runs it on
 * both changes.
 */
package com.solbenix.cshcar.widget.imgpicker.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Adds zoom to an ImageView: pinch to zoom, double tap to zoom in or back, drag a zoomed picture.
 * While the picture is not zoomed, or is dragged against an edge, the parent (a ViewPager) may
 * take the drag over and page. A single tap on the picture reports where it hit, as fractions
 * (0..1) of the shown picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Scales are measured on the supp matrix only, so 1 means the fitted size, not the drawable's
     * pixel size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Which horizontal sides of the picture touch the view's sides; EDGE_BOTH also covers a
     * picture narrower than the view, which is centred.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * Recomputed only in update.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Identity means the picture is shown fitted, with no zoom.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused scratch matrix: base first, then supp.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused for each call, so getDisplayRect hands back this same object and its value lasts only
     * until the next call.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    /**
     * Stays EDGE_BOTH while there is no drawable, since checkAndDisplayMatrix only sets it when a
     * display rect exists.
     */
    private int mScrollEdge = EDGE_BOTH;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // Replaces any touch listener already set on the view.
        mImageView.setOnTouchListener(this);
        if (mImageView instanceof PhotoView) {
            ((PhotoView) mImageView).mAttacher = this;
        }

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float scale = getScale();
                        // A step is allowed while the scale is below 3 or the step shrinks, and
                        // while the scale is above 0.5 or the step grows. At 3.0 a factor of 1.1
                        // is refused but 0.9 is applied. The test runs before the step, so 2.9
                        // times 1.2 reaches 3.48.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
                            // Scaling about the focus keeps the point between the fingers still on
                            // screen.
                            mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }
                });

        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claiming the down event is what lets the detector go on to report
                        // scrolls and taps.
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // A pinch also moves its fingers; ignoring scrolls meanwhile keeps that
                        // movement from panning the picture as well.
                        if (mScaleDetector.isInProgress()) {
                            return false;
                        }
                        // distanceX is the previous position minus the current one, so dx is the
                        // finger's movement: positive when dragging right.
                        float dx = -distanceX;
                        mSuppMatrix.postTranslate(dx, -distanceY);
                        // The pan is applied first and then clamped, so at an edge it has no
                        // visible effect.
                        checkAndDisplayMatrix();
                        // At an edge the drag goes on to the parent, so a pager can turn the page.
                        if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                                || (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
                            // Example: with the picture's left edge on the view's left side
                            // (EDGE_LEFT), dragging right by 1 px or more hands over to the
                            // parent, while dragging left keeps the pan.
                            ViewParent parent = mImageView.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mPhotoTapListener != null) {
                            RectF rect = getDisplayRect();
                            if (rect != null && rect.contains(e.getX(), e.getY())) {
                                // Example: with a rect at left 100 and width 400, a tap at x 300
                                // gives (300 - 100) / 400 = 0.5.
                                float x = (e.getX() - rect.left) / rect.width();
                                float y = (e.getY() - rect.top) / rect.height();
                                mPhotoTapListener.onPhotoTap(mImageView, x, y);
                                return true;
                            }
                        }
                        // Returns false if there is no listener, no drawable, or the tap lies
                        // outside the picture.
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        if (scale < MID_SCALE) {
                            // The factor lands exactly on 2 from any smaller scale: 1.0 uses a
                            // factor of 2, and 1.5 uses 1.333, both centred on the tap. At 2 or
                            // more the zoom is reset to the fitted picture.
                            float factor = MID_SCALE / scale;
                            mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                        } else {
                            mSuppMatrix.reset();
                        }
                        checkAndDisplayMatrix();
                        return true;
                    }
                });

        // Before layout the view size is 0, so the base matrix stays identity until update runs
        // again.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits the current picture into the view again and drops any zoom. Call it after the picture
     * changed.
     */
    public void update() {
        // setImageMatrix only takes effect with the MATRIX scale type.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        updateBaseMatrix(mImageView.getDrawable());
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a picture the event is not consumed and goes on to normal handling.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the events until the drag is known to belong to the parent.
                if (parent != null) {
                    // onScroll gives interception back to the parent once the picture is at an
                    // edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zoomed out below the fitted size: go back to it.
                if (getScale() < MIN_SCALE) {
                    mSuppMatrix.reset();
                    checkAndDisplayMatrix();
                }
                break;
        }
        // The scale detector sees each event first, so isInProgress is already current when
        // onScroll runs for the same event.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // The length of the transformed x axis, sqrt(scaleX² + skewY²), so the value holds under
        // rotation too. A plain 2x zoom gives sqrt(4 + 0) = 2.
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The drawable's bounds are mapped through base and then supp into the view's content
        // coordinates.
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the picture on screen: centred where it is smaller than the view, otherwise with no gap
     * at the sides; notes which horizontal edge is reached.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float height = rect.height(), width = rect.width();
            int viewHeight = getImageViewHeight();
            int viewWidth = getImageViewWidth();
            float deltaX = 0, deltaY = 0;

            if (height <= viewHeight) {
                // A picture shorter than the view is centred. With view height 800, height 600 and
                // top 50, deltaY = 100 - 50 = 50.
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                // A taller picture has any gap at the top or bottom closed.
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }

            if (width <= viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
                mScrollEdge = EDGE_BOTH;
            } else if (rect.left >= 0) {
                deltaX = -rect.left;
                mScrollEdge = EDGE_LEFT;
            } else if (rect.right <= viewWidth) {
                deltaX = viewWidth - rect.right;
                mScrollEdge = EDGE_RIGHT;
            } else {
                mScrollEdge = EDGE_NONE;
            }
            // The correction goes into supp, so the next gesture starts from the clamped position.
            mSuppMatrix.postTranslate(deltaX, deltaY);
        }
        // Runs even without a drawable, so the view always gets the current matrix.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /** The base matrix shows the whole picture centred in the view. */
    private void updateBaseMatrix(Drawable d) {
        // Reset first, so every early return leaves identity.
        mBaseMatrix.reset();
        if (d == null) {
            return;
        }
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        // The view is not laid out yet, or the drawable has no intrinsic size (a colour drawable
        // reports -1).
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // Uniform scale to fit inside the view, centred, and small pictures are scaled up too.
        // Example: 2000x1000 into 1000x1000 gives scale 0.5, 1000x500, offset 250 down.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private int getImageViewWidth() {
        // Padding is excluded, so sizes and centring use the content area.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * 单击图片的回调，x和y为点击位置在图片宽高中的比例（0到1）
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
