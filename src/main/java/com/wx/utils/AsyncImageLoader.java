package com.wx.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the server on a worker thread and keeps them by url, so a row that is bound
 * again by the same loader shows its image at once. Each loader keeps its own cache.
 */
public class AsyncImageLoader {
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, int tag);
	}

	/**
	 * Returns the cached image, or null and then loads it and hands it to callback on the UI
	 * thread. A missing url or image calls nothing back.
	 */
	public Drawable loadDrawable(final String imageUrl, final int tag, final ImageCallback callback) {
		if (imageUrl == null) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> cached = imageCache.get(imageUrl);
			if (cached != null && cached.get() != null) {
				return cached.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = HttpUtils.getNetBitmap(imageUrl);
				if (bitmap == null) {
					return;
				}
				final Drawable drawable = new BitmapDrawable(bitmap);
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl, tag);
					}
				});
			}
		}.start();
		return null;
	}
}
