package com.talromex.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout that holds the car lists of the picker screens. The screens only look it up;
 * it lays out its children as a LinearLayout does.
 */
public class SlidingLinearLayout extends LinearLayout {

    public SlidingLinearLayout(Context context) {
        super(context);
    }

    /**
     * Inflation from XML uses this two-argument constructor.
     */
    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
