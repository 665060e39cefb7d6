package app.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import concurrent.AsyncTaskRunner;

import com.valletro.mwinner.AppUtils;

import java.lang.ref.WeakReference;

import androidx.collection.LruCache;

/**
 * Provide image loading utility
 */
public class ImageLoader {
    // Resources
    private Resources resources;
    // Image cache
    private LruCache<String, Bitmap> memoryCache;
    // Place holder id
    private int placeholderId;

    public ImageLoader(Resources resources, int placeHolderId) {
        this.resources = resources;
        this.placeholderId = placeHolderId;

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        // Use 1/8th of the available memory for this memory cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L / 8L);

        // The capacity and the per-entry size below are both in kilobytes. For example, a 256 MB
        // heap limit gives 262,144 / 8 = 32,768 KB.
        memoryCache = new LruCache<String, Bitmap>(maxMemory) {
            // Integer division, so a bitmap under 1 KB counts as zero.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * Returns a whole-number factor that is not rounded to a power of two. It returns 1 when the
     * image already fits both bounds.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int h = options.outHeight;
        final int w = options.outWidth;
        int inSampleSize = 1;

        if (h > reqHeight || w > reqWidth) {

            final int halfHeight = Math.round((float) h / (float) reqHeight);
            final int halfWidth = Math.round((float) w / (float) reqWidth);

            // Math.round turns a ratio of 2.5 into 3.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the GPU, which
            // has restrictions on the maximum size of single dimension.
            final float totalPixels = w * h;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixels = reqWidth * reqHeight * 2;

            // Raises the factor until the sampled pixel count is at most twice the requested
            // count. For example, 8000x1000 into 400x400 starts at 3 and stops at 5, where
            // 8,000,000 / 25 = 320,000 equals the limit.
            for (; totalPixels / (inSampleSize * inSampleSize) > totalReqPixels; inSampleSize++);

        }

        return inSampleSize;
    }

    /**
     * An empty URL shows the placeholder without starting a task. A cached bitmap is shown
     * directly.
     */
    public void loadBitmap(String url, ImageView imageView, int width, int height) {
        if (url.length() == 0) {
            imageView.setImageResource(placeholderId);
        } else if (memoryCache.get(url) != null) {
            imageView.setImageBitmap(memoryCache.get(url));
        } else {
            if (cancelPotentialWork(url, imageView)) {
                final BitmapLoadTask bitmapLoadTask =
                        new BitmapLoadTask(imageView, width, height);
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(resources, placeholderId, bitmapLoadTask);
                // The drawable must be on the view before the task starts, because onPostExecute
                // and cancelPotentialWork find the task through it.
                imageView.setImageDrawable(asyncDrawable);
                AsyncTaskRunner.execute(bitmapLoadTask, url);
            }
        }
    }

    class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        private final WeakReference<ImageView> imageViewRef;
        private int reqWidth;
        private int reqHeight;

        public BitmapLoadTask(ImageView imageView, int reqWidth, int reqHeight) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept for cancelPotentialWork. It stays null until the task runs, so a task that has
            // not started is always treated as different work and cancelled.
            url = params[0];

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // This bounds-only pass fills outWidth and outHeight, and its return value is not
            // used.
            AppUtils.decodeNetworkBitmap(url, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            Bitmap bitmap = AppUtils.decodeNetworkBitmap(url, options);

            if (bitmap != null) {
                // Cached even if the view has moved on, so a later request for the same URL finds
                // it.
                getMemoryCache(ImageLoader.this).put(url, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            if (bm != null) {
                ImageView imageView = imageViewRef.get();
                // A newer load on the same view replaces the drawable, so this task no longer
                // matches and its bitmap is not shown.
                BitmapLoadTask bitmapLoadTask = getBitmapTaskFor(ImageLoader.this, imageView);
                // Change bitmap only if this process is still associated with it
                if (this == bitmapLoadTask && imageView != null) {
                    imageView.setImageBitmap(bm);
                }
            }
        }
    }

    class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep the task alive, and getTask can return null.
         */
        private final WeakReference<BitmapLoadTask> bitmapLoadTaskRef;

        public AsyncDrawable(Resources res, int id, BitmapLoadTask bitmapWorkerTask) {
            // Decodes the placeholder resource again for every load.
            super(res, BitmapFactory.decodeResource(res, id));
            bitmapLoadTaskRef =
                    new WeakReference<BitmapLoadTask>(bitmapWorkerTask);
        }

        public BitmapLoadTask getTask() {
            return bitmapLoadTaskRef.get();
        }
    }

    private boolean cancelPotentialWork(String url, ImageView imageView) {
        final BitmapLoadTask bitmapWorkerTask = getBitmapTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapUrl = bitmapWorkerTask.url;
            // If bitmapUrl is not yet set or it differs from the new data

            if (bitmapUrl == null || (!bitmapUrl.equals(url))) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    private BitmapLoadTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    static BitmapLoadTask getBitmapTaskFor(ImageLoader instance, ImageView imageView) {
        return instance.getBitmapTask(imageView);
    }

    static LruCache getMemoryCache(ImageLoader instance) {
        return instance.memoryCache;
    }
}
