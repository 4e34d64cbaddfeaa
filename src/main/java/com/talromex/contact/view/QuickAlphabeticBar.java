package com.talromex.contact.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbenix.cshcar.R;

import java.util.HashMap;

/**
 * 字母索引条
 * <p>
 * Draws "#" and A-Z from top to bottom. Touching or dragging over a letter shows it in the
 * screen's R.id.fast_position TextView (found by {@link #init(Activity)}) and moves the list to
 * the first row of that letter, as given by {@link #setAlphaIndexer(HashMap)} (the list adapter
 * fills it from the rows' pinyin). A letter with no rows leaves the list where it is. Lifting the
 * finger hides the letter again.
 */
public class QuickAlphabeticBar extends View {

    /**
     * The order is the top-to-bottom order on the bar; a touch's index selects from it.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private TextView mDialogText;
    private ListView mList;
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    private float mHight;
    /**
     * Index of the highlighted letter, -1 while nothing is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Finds the letter display (R.id.fast_position) of the screen and hides it.
     */
    public void init(Activity ctx) {
        mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
        if (mDialogText != null) {
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    public void setListView(ListView mList) {
        this.mList = mList;
    }

    /**
     * Letter to the position of its first row.
     */
    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    /**
     * The height over which the letters are spread; the bar's own height replaces it once known.
     */
    public void setHight(float mHight) {
        this.mHight = mHight;
    }

    /**
     * The letter a row belongs to: the first character of its pinyin in upper case, or "#".
     */
    public static String getAlpha(String py) {
        if (py == null || py.trim().length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(py.trim().charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The real height replaces any value given to setHight.
        mHight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float height = mHight > 0 ? mHight : getHeight();
        if (height <= 0) {
            return false;
        }
        // E.g. height 540 gives 20 px per letter; y 45 gives index 2, "B". Clamped because a drag
        // can leave the bar.
        int idx = (int) (event.getY() / height * LETTERS.length);
        if (idx < 0) {
            idx = 0;
        } else if (idx >= LETTERS.length) {
            idx = LETTERS.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Acts only when the letter changes, not on every move.
                if (idx != choose) {
                    choose = idx;
                    String letter = LETTERS[idx];
                    if (mDialogText != null) {
                        mDialogText.setText(letter);
                        mDialogText.setVisibility(View.VISIBLE);
                    }
                    // containsKey first, as unboxing a missing Integer would throw.
                    if (mList != null && alphaIndexer != null && alphaIndexer.containsKey(letter)) {
                        mList.setSelection(alphaIndexer.get(letter));
                    }
                    invalidate();
                }
                // Consuming the event keeps the following moves and the lift coming.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = (float) getHeight() / LETTERS.length;
        if (singleHeight <= 0) {
            return;
        }
        if (choose >= 0) {
            canvas.drawColor(Color.parseColor("#22000000"));
        }
        paint.setAntiAlias(true);
        // At most 80 % of a letter's slot and at most 12 sp.
        paint.setTextSize(Math.min(singleHeight * 0.8f,
                12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // ascent is negative, so subtracting half of descent + ascent centres the glyph in its
            // slot.
            float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }
}
