/*
 * Cycles through a list of HomepageInfo.Dynamic items two at a time, replacing the shown pair with
 * the next pair every 3000 ms using a bottom-to-top animation. Call initFlip first so the list has
 * an even size and the index restarts, then startFlip to post flipTask. Each run of flipTask fills
 * the hidden child with items index and index+1, shows it, schedules itself again and advances
 * index. stopFlip cancels the pending run, and a tap on either row passes its item to the
 * OnItemOptListener's onClick.
 */
package com.solbenix.cshcar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.bean.HomepageInfo;
import com.solbenix.cshcar.utils.StringUtil;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FlipLayout extends ViewSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * Runs flipTask on the looper of the thread that built this view; stopFlip removes its pending
     * callbacks here.
     */
    private Handler timeHandler = new Handler();

    private OnItemOptListener mOnItemOptListener;

    public FlipLayout(Context context) {
        super(context);
        init();
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With the factory set, ViewSwitcher calls makeView to build the two children it
        // alternates between.
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.trans_bottom_to_top_in_fast));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.trans_bottom_to_top_out_fast));
    }

    @Override
    public View makeView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_flip_item, null);
    }

    private ArrayList<HomepageInfo.Dynamic> dynamics;
    private int index;

    /**
     * An odd-sized list gains one empty Dynamic, so 3 items become 4 and every pair read by
     * flipTask exists. The caller's own list is changed.
     */
    public void initFlip(ArrayList<HomepageInfo.Dynamic> dynamics) {
        if (dynamics != null && dynamics.size() > 0 && dynamics.size() % 2 == 1) {
            dynamics.add(new HomepageInfo.Dynamic());
        }
        index = 0;
        this.dynamics = dynamics;
    }

    private boolean isFlip = false;

    /**
     * isFlip stops a second call from queueing a parallel chain of flipTask runs. A list with
     * fewer than two items never starts.
     */
    public void startFlip() {
        if (!isFlip && dynamics != null && dynamics.size() > 1) {
            timeHandler.removeCallbacks(flipTask);
            timeHandler.post(flipTask);
            isFlip = true;
        }
    }

    public void stopFlip() {
        if (isFlip) {
            timeHandler.removeCallbacks(flipTask);
            isFlip = false;
        }
    }

    private Runnable flipTask = new Runnable() {

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            if (dynamics != null && dynamics.size() > 1) {
                // getNextView returns the hidden child, so it is filled here before showNext
                // animates it in.
                View view = getNextView();
                LinearLayout ll_item1 = (LinearLayout) view.findViewById(R.id.ll_item1);
                LinearLayout ll_item2 = (LinearLayout) view.findViewById(R.id.ll_item2);
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                ImageView iv_img1 = (ImageView) view.findViewById(R.id.iv_img1);
                ImageView iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);

                final HomepageInfo.Dynamic info = dynamics.get(index);
                // index is even and at most size - 2 in an even-sized list, so index + 1 is always
                // in range.
                final HomepageInfo.Dynamic info1 = dynamics.get(index + 1);

                if (!StringUtil.objectIsNull(info)) {
                    ll_item1.setVisibility(View.VISIBLE);
                    tv1.setText(Html.fromHtml(info.tips + "<font color='#333333'>  "));
                    if (info.type == 1) {
                        iv_img1.setImageResource(R.drawable.home_onsale);
                    } else {
                        iv_img1.setImageResource(R.drawable.home_onfind);
                    }
                } else {
                    ll_item1.setVisibility(View.GONE);
                }

                // The padding item added by initFlip has no tips, so when StringUtil.empty accepts
                // that value the second row is hidden.
                if (!StringUtil.empty(info1.tips)) {
                    ll_item2.setVisibility(View.VISIBLE);
                    tv2.setText(Html.fromHtml(info1.tips + "<font color='#333333'>  "));
                    if (info1.type == 1) {
                        iv_img2.setImageResource(R.drawable.home_onsale);
                    } else {
                        iv_img2.setImageResource(R.drawable.home_onfind);
                    }
                } else {
                    ll_item2.setVisibility(View.GONE);
                }

                ll_item1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemOptListener != null)
                            mOnItemOptListener.onClick(info);
                    }
                });

                ll_item2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemOptListener != null)
                            mOnItemOptListener.onClick(info1);
                    }
                });

                showNext();
                if (dynamics.size() > 1) {
                    // Each run schedules the next one, so flipping continues until stopFlip
                    // removes the callback.
                    timeHandler.postDelayed(flipTask, 3000);
                }
                index = index + 2;
                // With 4 items the pairs go 0-1, then 2-3; index becomes 4, which is greater than
                // 2, so it wraps back to 0.
                if (index > dynamics.size() - 2) {
                    index = 0;
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface OnItemOptListener {
        public void onItemClick(HomepageInfo.Dynamic info);

        public void onClick(HomepageInfo.Dynamic info);
    }

    public void setOnItemOptListener(OnItemOptListener onItemOptListener) {
        this.mOnItemOptListener = onItemOptListener;
    }
}
