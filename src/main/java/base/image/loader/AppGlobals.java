package base.image.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalterex.app.ui.MyApplication;

/**
 * The app-wide Volley image loader, with its in-memory bitmap cache (an eighth of the heap).
 */
public class AppGlobals {

    public static final BitmapCache imageCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));

    public static final ImageLoader imageLoader = new ImageLoader(Volley.newRequestQueue(MyApplication.getInstance()), imageCache);

    /**
     * Bitmaps by Volley cache key, sized by their byte count.
     */
    public static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
