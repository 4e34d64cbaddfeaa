/*
 * Lists picture albums (ImgBucket) for choosing one. Each row shows the bucket name, its image
 * count with the "张" suffix, and a cover taken from the bucket's first image (thumbnail first,
 * else source). A check mark appears only on the bucket whose isSelected is set. Rows are recycled
 * through a ViewHold kept in the view tag.
 */
package com.solbenix.cshcar.widget.imgpicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgBucket;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;

import java.util.List;

public class ListBucketAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImgBucket> mDatas;

    public ListBucketAdapter(Context context, List<ImgBucket> datas){
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception.
        return mDatas==null?0:mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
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
            // Holder lookups run only when a row is first inflated; recycled rows reuse them from
            // the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_image_bucket_item, null);
            viewHold.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            viewHold.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
            viewHold.tvBucketName = (TextView) convertView.findViewById(R.id.tvBucketName);
            viewHold.tvImgCount = (TextView) convertView.findViewById(R.id.tvImgCount);
            convertView.setTag(viewHold);

        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        final ImgBucket imgBucket = mDatas.get(position);
        viewHold.tvBucketName.setText(imgBucket.bucketName);
        // The count is shown with a "张" suffix, for example 12 becomes "12张".
        viewHold.tvImgCount.setText(imgBucket.count+"张");
        viewHold.ivSelected.setVisibility(View.VISIBLE);

        //用第一张图片作为封面，有缩略图用缩略图
        List<ImgLocalItem> list = imgBucket.imageList;
        // A bucket whose image list is null or empty loads no cover image.
        if (list!=null && list.size()>0){
            ImgLocalItem imgItem = list.get(0);
            String path = imgItem.thumbnailPath;
            // An empty or null thumbnail path falls back to the original file path.
            if (TextUtils.isEmpty(path)) {
                path = imgItem.sourcePath;
            }
            ImageCompress.getInstance(mContext).displayBmp(viewHold.ivImage, path, true);
        }

        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not they
        // are selected.
        if (imgBucket.isSelected) {
            viewHold.ivSelected.setVisibility(View.VISIBLE);
        } else {
            viewHold.ivSelected.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the four row views per inflated row.
     */
    private final class ViewHold {
        private ImageView ivImage;
        private ImageView ivSelected;
        private TextView tvBucketName;
        private TextView tvImgCount;
    }
}
