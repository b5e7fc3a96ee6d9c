package com.pelsarix.pinterest.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the feed's pictures. A loaded bitmap is kept for its url and written under
 * sdcard/a_candelete, which MainActivity deletes on exit.
 */
public class ImgAsync_Main {
	private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	/**
	 * Returns at once a bitmap already held for the url, else null; then loads it off the main
	 * thread and calls back on the main thread, with null when it can't be read.
	 */
	public Bitmap loadDrawable(Context context, final String imageUrl,
			final ImageCallback_DW callback, ProgressBar pb) {
		Bitmap cachedImage = imageCache.get(imageUrl);
		if (cachedImage != null) {
			return cachedImage;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					byte[] data = in.readAllBytes();
					in.close();
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					File folder = new File("sdcard/a_candelete");
					folder.mkdirs();
					FileOutputStream out = new FileOutputStream(new File(folder,
							imageUrl.replaceAll("\\W", "_")));
					out.write(data);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (loaded != null) {
							imageCache.put(imageUrl, loaded);
						}
						callback.imageLoaded(loaded, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	public interface ImageCallback_DW {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
