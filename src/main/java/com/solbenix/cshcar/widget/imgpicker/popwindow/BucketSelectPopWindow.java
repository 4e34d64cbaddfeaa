/*
 * Shows the image folders as a full-screen popup list below an anchor view. Touching a row marks
 * that bucket alone as selected, closes the popup and passes the bucket name to the listener. A
 * touch above or below the list area also closes it. setDatas must come before showPopupWindow,
 * because both the adapter and the click handler read mDatas.
 */
package com.solbenix.cshcar.widget.imgpicker.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.ScreenUtil;
import com.solbenix.cshcar.widget.imgpicker.adapter.ListBucketAdapter;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgBucket;

import java.util.List;

/**
 * 选择目录的下拉框
 */
public class BucketSelectPopWindow {

    private Context mContext;
    private PopupWindow mPopupWindow;
    /**
     * These are the caller's own ImgBucket objects, so the isSelected changes made on click can be
     * seen from outside.
     */
    private List<ImgBucket> mDatas;

    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(String bucketName);
    }

    public void setOnItemSelectedListener(
            OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    public BucketSelectPopWindow(Context context) {
        mContext = context;
    }

    public void setDatas(List<ImgBucket> datas) {
        this.mDatas = datas;
    }

    /**
     * Each call inflates a new view and builds a new adapter and PopupWindow, replacing the
     * mPopupWindow reference from any earlier call.
     */
    public void showPopupWindow(View anchor, int gravity) {
        ListBucketAdapter adapter = new ListBucketAdapter(mContext, mDatas);

        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.popup_img_bucket_list, null);

        final ListView mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                mPopupWindow.dismiss();

                // Clearing every flag before setting the clicked one leaves exactly one bucket
                // selected.
                for (ImgBucket entity : mDatas) {
                    entity.isSelected = false;
                }
                ImgBucket entity = mDatas.get(position);
                entity.isSelected = true;

                // The listener is optional, and the selection flags are updated even when none is
                // set.
                if (mOnItemSelectedListener != null) {
                    String bucketName = entity.bucketName;
                    mOnItemSelectedListener.onItemSelected(bucketName);
                }
            }
        });

        // 点击列表区域之外时关闭弹窗
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the vertical span of llPop is checked. For example, with top 100 and bottom
                // 700, a finger lifted at y 750 closes the popup, while one lifted at y 400 does
                // not, whatever its x.
                View view = v.findViewById(R.id.llPop);
                int top = view.getTop();
                int bottom = view.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        mPopupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including the ones that do
                // not close the popup.
                return true;
            }
        });

        // The popup fills the whole window, so its translucent background dims everything below
        // the list.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        // A semi-transparent black fill serves as the dimmed backdrop around the list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.update();

        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                // The popup sits one dp below the anchor, converted to pixels for the screen
                // density.
                int dip2px = ScreenUtil.dip2px(mContext, 1.0F);
                mPopupWindow.showAsDropDown(anchor, 0, dip2px);
            }
        }

    }
}
