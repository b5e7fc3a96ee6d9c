package com.pelsarix.pinterest.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/** Loads avatars, each kept under its key once loaded. */
public class ImgAsync_Detail_User {
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	/**
	 * Returns at once the drawable held for the key, else null; then loads it off the main thread
	 * and calls back on the main thread once it is read.
	 */
	public Drawable loadDrawable(Context context, final String key, final URL url,
			final ImageCallback_DU callback) {
		Drawable cachedImage = imageCache.get(key);
		if (cachedImage != null) {
			return cachedImage;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					InputStream in = url.openStream();
					final Drawable drawable = Drawable.createFromStream(in, key);
					in.close();
					if (drawable != null) {
						handler.post(new Runnable() {
							public void run() {
								imageCache.put(key, drawable);
								callback.imageLoaded(drawable, url);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback_DU {
		public void imageLoaded(Drawable imageDrawable, URL imageUrl);
	}
}
