/*
 * One shared instance, made from the application context, decodes on two worker threads and keeps
 * results in an LruCache keyed by path plus a size suffix. displayBmp must be called on the main
 * thread, because it uses mRequests and the view there. It records each view's latest key before
 * handing the decode to a worker. The worker posts its result through the main-thread handler,
 * which shows it only if the view still wants that key. compressImage does its decode and write on
 * the calling thread.
 */
package com.solbenix.cshcar.widget.imgpicker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片的加载与压缩
 * <p>
 * displayBmp decodes a local file off the main thread (down-sampled; small for thumbnails, about
 * screen size otherwise), keeps it in a memory cache and shows it in the ImageView on the main
 * thread. The listener is called on the main thread. When a recycled ImageView was asked for
 * another picture meanwhile, the older result is not shown.
 * compressImage writes a smaller JPEG copy for upload and returns when the file is written.
 */
public class ImageCompress {

    /** 缩略图的最大边长 */
    private static final int THUMB_SIZE = 240;
    /** 上传图片的最大边长 */
    private static final int COMPRESS_SIZE = 1280;
    /**
     * JPEG quality on the 0–100 scale.
     */
    private static final int COMPRESS_QUALITY = 80;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ImageCompress mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two decodes run at once; further requests wait in the queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    /**
     * The same file can be cached twice, once as "#thumb" and once as "#source".
     */
    private final LruCache<String, Bitmap> mCache;
    /** The picture each ImageView asked for last (main thread only). */
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
    private final int mScreenSize;

    private ImageCompress(Context context) {
        // Heap and cache sizes are in KB. Example: a 256 MB heap is 262144 KB, giving a 32768 KB
        // cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        mCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Pixel bytes in KB, matching the cache's unit. A 1080x1920 ARGB_8888 bitmap
                // counts 4320 * 1920 / 1024 = 8100.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The longer screen side serves as the target for full decodes, so either orientation gets
        // about full resolution.
        mScreenSize = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static synchronized ImageCompress getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps the singleton from holding on to an activity.
            mInstance = new ImageCompress(context.getApplicationContext());
        }
        return mInstance;
    }

    public void displayBmp(ImageView imageView, String path, boolean isThumb) {
        displayBmp(imageView, path, isThumb, null);
    }

    public void displayBmp(final ImageView imageView, final String path, boolean isThumb,
                           final ImgLoadingListener listener) {
        if (listener != null) {
            // Called before any check, even for an empty path.
            listener.onLoadingStarted(path, imageView);
        }
        if (TextUtils.isEmpty(path)) {
            // Clearing the entry makes any older decode still running for this view discard its
            // result.
            mRequests.remove(imageView);
            if (listener != null) {
                listener.onLoadingFailed(path, imageView, new IllegalArgumentException("图片路径为空"));
            }
            return;
        }
        final String key = path + (isThumb ? "#thumb" : "#source");
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            // A cache hit likewise cancels the showing of any older pending decode for this view.
            mRequests.remove(imageView);
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadingComplete(path, imageView, cached);
            }
            return;
        }
        // A later call for the same view overwrites this key, which is what the posted result
        // checks.
        mRequests.put(imageView, key);
        final int size = isThumb ? THUMB_SIZE : mScreenSize;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decodeFile(path, size);
                    if (bitmap == null) {
                        error = new IOException("无法解码图片: " + path);
                    } else {
                        // LruCache methods are synchronized, so the worker can fill the cache
                        // directly.
                        mCache.put(key, bitmap);
                    }
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    // The error is turned into an IOException so the listener always receives an
                    // Exception.
                    error = new IOException("内存不足: " + path);
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view was asked for another picture in the meantime.
                        if (!key.equals(mRequests.get(imageView))) {
                            return;
                        }
                        mRequests.remove(imageView);
                        if (result != null) {
                            imageView.setImageBitmap(result);
                            if (listener != null) {
                                listener.onLoadingComplete(path, imageView, result);
                            }
                        } else if (listener != null) {
                            listener.onLoadingFailed(path, imageView, failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * 压缩图片：最长边不超过1280，JPEG质量80，写到destPath（目录不存在时创建）
     * On failure destPath is deleted, so the upload reports the missing file instead of sending
     * a stale or partial one.
     */
    public void compressImage(String srcPath, String destPath) {
        // Blocks for both decode and write.
        Bitmap bitmap = decodeFile(srcPath, COMPRESS_SIZE);
        if (bitmap == null) {
            new File(destPath).delete();
            return;
        }
        FileOutputStream out = null;
        try {
            File dest = new File(destPath);
            File dir = dest.getParentFile();
            if (dir != null && !dir.exists()) {
                // If the directory cannot be made, FileOutputStream throws FileNotFoundException,
                // an IOException, and the catch deletes destPath.
                dir.mkdirs();
            }
            out = new FileOutputStream(dest);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out)) {
                // Throwing sends a failed compress down the same delete path.
                throw new IOException("图片压缩失败: " + destPath);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            new File(destPath).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the file so that its longer side is not far above maxSize, turned upright as the
     * camera's EXIF orientation says.
     */
    private Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels. If the file cannot be read,
        // outWidth stays -1, sampleSize stays 1, and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Halving stops while the longer side would still reach maxSize. Example: 4000 px with
        // maxSize 1280 gives sampleSize 2, about 2000 px, since 4000 / 4 = 1000 falls below 1280.
        // Below 2560 the sampleSize stays 1.
        while (longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // A 90 or 270 degree turn swaps width and height. Filtering smooths the result.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled only when createBitmap returned a new bitmap.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal. Mirrored orientations fall to the default of 0, and
            // an unreadable file also yields 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 图片加载回调，都在主线程中执行
     */
    public interface ImgLoadingListener {
        void onLoadingStarted(String imageUri, ImageView view);

        void onLoadingFailed(String imageUri, ImageView view, Exception e);

        void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage);
    }
}
