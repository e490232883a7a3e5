/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by URL, in an LRU cache capped
 * at 10 MiB of bitmap bytes rather than a count of entries.
 */
package ht.sview.api;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return sizeOfBitmap(key, value);
		}

		protected int sizeOfBitmap(String key, Bitmap bitmap) {
			// Counts bytes, not entries: a 100x100 ARGB_8888 bitmap has 400 bytes per row, so it
			// weighs 40,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

}
