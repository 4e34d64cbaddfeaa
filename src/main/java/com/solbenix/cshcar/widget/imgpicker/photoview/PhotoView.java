package com.solbenix.cshcar.widget.imgpicker.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for zooming. It zooms once a PhotoViewAttacher is attached to it; the attacher is
 * told when the picture or the size of the view changes, so the zoom always fits the picture.
 */
public class PhotoView extends ImageView {

    /** The attacher last made for this view, set by PhotoViewAttacher. */
    PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null until a PhotoViewAttacher is made for this view; the ImageView constructors may set
        // a picture before that.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fitted scale, so the base matrix is rebuilt; update also drops
        // any zoom.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
