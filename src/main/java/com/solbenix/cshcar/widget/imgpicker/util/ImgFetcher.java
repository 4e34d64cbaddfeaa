/*
 * Reads JPEG and PNG images from external storage through the MediaStore and groups them by
 * folder, caching the result in a singleton. getImagesBucketList builds the cache on its first
 * call, or on any call with refresh true. It clears the caches, then buildImagesBucketList first
 * loads a map from image id to thumbnail path, then walks the image rows. Each row whose file
 * exists goes into both its bucket and the flat allImages list. The bucket map, thumbnail map and
 * image list are static and shared. getAllImages returns the list filled by the last build, so it
 * stays empty until a build has run.
 */
package com.solbenix.cshcar.widget.imgpicker.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.util.Log;

import com.solbenix.cshcar.widget.imgpicker.entity.ImgBucket;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 查询本地媒体库数据读取类
 */
public class ImgFetcher {

    private Context mContext;

    private static final String TAG = ImgFetcher.class.getSimpleName();

    // 图片列表缓存
    private static ImgFetcher instance = null;
    /**
     * The map is keyed by BUCKET_ID rather than display name, so two folders with the same name
     * stay separate. Because it is a HashMap, buckets come back in no set order.
     */
    private static HashMap<String, ImgBucket> mBucketList = new HashMap<String, ImgBucket>();
    /**
     * Maps an image id, as a string, to a thumbnail file path. Each build overwrites the entry for
     * every id it reads.
     */
    private static HashMap<String, String> mThumbnailList = new HashMap<String, String>();

    /**
     * Every kept image from every bucket, in query order, so newest modified first.
     */
    private static List<ImgLocalItem> allImages = new ArrayList<ImgLocalItem>();

    private boolean hasBuildImagesBucketList = false;
    private boolean hasBuildAllImagesList = false;

    private ImgFetcher() {
    }

    private ImgFetcher(Context ctx) {
        mContext = ctx;
    }

    /**
     * Double-checked locking builds the instance once. The context from the first call is kept,
     * and later contexts are ignored.
     */
    public static ImgFetcher getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ImgFetcher.class) {
                if (instance == null) {
                    instance = new ImgFetcher(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached list itself, not a copy, so its contents change whenever a rebuild clears
     * and refills it.
     */
    public List<ImgLocalItem> getAllImages() {
        return allImages;
    }

    public List<ImgBucket> getImagesBucketList(boolean refresh) {
        // This is the same as refresh || !hasBuildImagesBucketList. The first call with false
        // builds the cache, a second call with false reuses it, and any call with true rebuilds
        // it.
        if (refresh || (!refresh && !hasBuildImagesBucketList)) {
            mBucketList.clear();
            allImages.clear();
            buildImagesBucketList();
        }
        // The list is new on each call, but the ImgBucket objects in it are the cached ones.
        List<ImgBucket> tmpList = new ArrayList<ImgBucket>();
        Iterator<Entry<String, ImgBucket>> itr = mBucketList.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<String, ImgBucket> entry = itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

    private void buildImagesBucketList() {
        Cursor cur = null;
        try {
            long startTime = System.currentTimeMillis();

            // 构造缩略图索引
            getThumbnail();

            // 构造相册索引
            String columns[] = new String[]{Media._ID, Media.BUCKET_ID,
                    Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED};

            // Only image/jpeg and image/png rows are returned, sorted by DATE_MODIFIED descending,
            // so each bucket's imageList runs newest first.
            cur = mContext.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns,
                    Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"},
                    Media.DATE_MODIFIED + " DESC");

            // With no rows the loop is skipped, and the flag is still set, leaving an empty cache.
            if (cur.moveToFirst()) {
                int imageIDIndex = cur.getColumnIndexOrThrow(Media._ID);
                int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
                int imagePathIndex = cur.getColumnIndexOrThrow(Media.DATA);
                int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
                int imageDateAddedIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);

                do {
                    String imageId = cur.getString(imageIDIndex);
                    String sourcePath = cur.getString(imagePathIndex);

                    String bucketName = cur.getString(bucketDisplayNameIndex);
                    String bucketId = cur.getString(bucketIdIndex);
                    String imageAddDate = cur.getString(imageDateAddedIndex);

                    // A bucket is created on the first row seen for its id, even if that file
                    // turns out to be missing, so a bucket can end with count 0.
                    ImgBucket bucket = mBucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImgBucket();
                        mBucketList.put(bucketId, bucket);
                        bucket.imageList = new ArrayList<ImgLocalItem>();
                        bucket.bucketName = bucketName;
                    }
                    // Rows with an empty path or a file that no longer exists are left out of both
                    // lists.
                    if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                        // The key is the _ID read as a string, which matches the "" + int keys
                        // written for thumbnails. For example, id 42 looks up "42".
                        String thumbnailPath = mThumbnailList.get(imageId);
                        // 没有可用的缩略图时置空
                        if (TextUtils.isEmpty(thumbnailPath) || !(new File(thumbnailPath).exists())) {
                            // A null thumbnailPath marks an image with no usable thumbnail file.
                            thumbnailPath = null;
                        }
                        // count goes up once per image added, so it always equals the size of
                        // imageList.
                        bucket.count++;
                        ImgLocalItem imgItem = new ImgLocalItem(); // 创建一个ImgItem
                        imgItem.imageId = imageId;
                        imgItem.sourcePath = sourcePath; // 设置原始路径
                        imgItem.dateAdd = imageAddDate; // 设置添加日期
                        imgItem.thumbnailPath = thumbnailPath; // 设置缩略图路径
                        allImages.add(imgItem);// 添加到全部图片集合

                        bucket.imageList.add(imgItem);
                    }
                } while (cur.moveToNext());
            }
            // The flag is reached only when nothing above threw. After an exception it stays
            // false, and the next call without refresh tries the build again.
            hasBuildImagesBucketList = true;

            long endTime = System.currentTimeMillis();
            Log.d(TAG, "use time: " + (endTime - startTime) + " ms");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * 获取缩略图列表
     */
    private void getThumbnail() {
        Cursor cursor = null;
        try {
            String[] projection = {Thumbnails.IMAGE_ID,
                    Thumbnails.DATA};
            // All thumbnail rows are queried, with no filter and no sort order.
            cursor = mContext.getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);
            getThumbnailColumnData(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void getThumbnailColumnData(Cursor cur) {
        if (cur.moveToFirst()) {
            int image_id;
            String image_path;
            int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(Thumbnails.DATA);

            do {
                // Get the field values
                image_id = cur.getInt(image_idColumn);
                image_path = cur.getString(dataColumn);

                // The int image id becomes a string key for lookup in the build loop. When one
                // image has several thumbnail rows, the last row read wins.
                mThumbnailList.put("" + image_id, image_path);
            } while (cur.moveToNext());
        }
    }

}
