/*
 * Shows local pictures in a grid, reading ImgLocalItem entries from the list passed in. When
 * setIsAll(true) is in effect, a camera cell comes first. getCount, getItem and getView all shift
 * positions by one while that flag is set, so they must see the same flag value. Each picture cell
 * draws its check mark and dimming from the item's isSelected. Tapping the mark changes only the
 * look of the cell, refuses a new check while mIsFull is set, and hands the item to
 * OnItemCheckChangedListener. The adapter itself never writes isSelected.
 */
package com.solbenix.cshcar.widget.imgpicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;

import java.util.List;

/**
 * gridview本地图片适配器
 */
public class ImgGridAdapter extends BaseAdapter {
    private static final String TAG = ImgGridAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show on the next
     * redraw.
     */
    private List<ImgLocalItem> mDatas;
    //是否在首位显示拍照条目
    private boolean mIsAll = false;
    //是否已经选满
    private boolean mIsFull = false;

    public ImgGridAdapter(Context context, List<ImgLocalItem> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Changing this shifts every position by one, so the grid needs a refresh afterwards to stay
     * in step.
     */
    public void setIsAll(boolean isAll) {
        mIsAll = isAll;
    }

    /**
     * Read only inside the click listener, so a new value applies to the next tap without
     * rebinding any cell.
     */
    public void setIsFull(boolean isFull) {
        mIsFull = isFull;
    }

    @Override
    public int getCount() {
        // Camera cell plus the images. For example, with mIsAll true and 5 items this returns 6;
        // with mIsAll false and a null list it returns 0.
        int count = 0;
        if (mIsAll) {
            count = 1;
        }
        if (mDatas != null && mDatas.size() != 0) {
            count += mDatas.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // With the camera cell on, position 0 returns null and position 3 returns mDatas[2].
        // Callers must handle the null.
        if (mIsAll) {
            if (position == 0) {
                return null;
            }
            return mDatas.get(position - 1);
        } else {
            return mDatas.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_image_choose_item, null);
            viewHold.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            viewHold.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        int _pos = position;
        if (mIsAll) {
            // The camera cell hides the check mark and returns early, so it never gets a click
            // listener.
            if (position == 0) {
                viewHold.ivImage.setBackgroundResource(R.drawable.item_bg);
                viewHold.ivImage.setImageResource(R.drawable.device_access_camera);
                viewHold.ivSelected.setVisibility(View.GONE);
                return convertView;
            }
            _pos = position - 1;
        }
        final ImgLocalItem imgItem = mDatas.get(_pos);
        // A recycled view may have been the camera cell, which hid the mark, so it is shown again
        // here.
        viewHold.ivSelected.setVisibility(View.VISIBLE);
        //有缩略图用缩略图，没有缩略图用原图
        String path = imgItem.thumbnailPath;
        if (TextUtils.isEmpty(path)) {
            path = imgItem.sourcePath;
        }
        Log.d(TAG, TAG + "==>图片路径:" + path);
        // Clears the picture left over from a recycled cell before displayBmp is asked for the new
        // path.
        viewHold.ivImage.setImageResource(R.drawable.empty_photo);
        ImageCompress.getInstance(mContext).displayBmp(viewHold.ivImage, path, true);

        //由于是复用view，当前imageview可能被复用，因此下面的点击事件需要用到的view需要提前声明，否则视图错乱
        final ImageView ivImage = viewHold.ivImage;
        final ImageView ivSelected = viewHold.ivSelected;
        // Selection look is set again on every bind, because recycled cells carry the previous
        // item's state.
        if (imgItem.isSelected) {
            ivSelected.setImageResource(R.drawable.checked);
            ivImage.setColorFilter(Color.parseColor("#77000000"));
        } else {
            ivSelected.setImageResource(R.drawable.un_check);
            ivImage.setColorFilter(null);
        }
        // A new listener is set on each bind and replaces the old one, so a tap always refers to
        // the item now bound to this cell.
        ivSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) v;
                // A checked item turns unchecked. An unchecked item turns checked only while not
                // full. When full, nothing visual changes, but the listener below is still told.
                if (imgItem.isSelected) {
                    v.setTag("unCheck");
                    imageView.setImageResource(R.drawable.un_check);
                    ivImage.setColorFilter(null);
                } else if (!mIsFull) {
                    v.setTag("check");
                    imageView.setImageResource(R.drawable.checked);
                    ivImage.setColorFilter(Color.parseColor("#77000000"));
                }
                // Since isSelected is not changed here, the next bind follows whatever value the
                // listener leaves in the item.
                if (mOnItemCheckChangedListener != null) {
                    mOnItemCheckChangedListener.onCheckChanged(imgItem);
                }
            }
        });


        return convertView;

    }

    private OnItemCheckChangedListener mOnItemCheckChangedListener;

    public void setOnItemCheckChangedListener(OnItemCheckChangedListener onItemCheckChangedListener) {
        mOnItemCheckChangedListener = onItemCheckChangedListener;
    }

    /**
     * Cached in the row's tag so findViewById runs once per inflated cell.
     */
    private final class ViewHold {
        private ImageView ivImage;
        private ImageView ivSelected;

    }

    public interface OnItemCheckChangedListener {
        void onCheckChanged(ImgLocalItem imgItem);
    }

}
