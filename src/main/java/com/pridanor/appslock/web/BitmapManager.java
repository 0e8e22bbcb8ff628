/*
 * Fetches images on three background threads, scales each to the asked size, keeps it in a per-url
 * cache and sets it on its ImageView on the main thread. Each view's latest url is recorded, so a
 * late download for an older url is not shown in a reused view.
 */
package com.pridanor.appslock.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Loads images from urls off the main thread, scaled and cached by url. */
public enum BitmapManager {
	INSTANCE;

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are gone drop out of the map.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final String url, final ImageView imageView, final ProgressBar progressBar,
			final int width, final int height) {
		// Recorded first, so the check in the posted runnable compares against the newest request
		// for this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
			return;
		}
		imageView.setImageBitmap(null);
		progressBar.setVisibility(View.VISIBLE);
		pool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url, width, height);
				// A failed download posts null, which clears the image and hides the progress bar.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the row may have been recycled for another url meanwhile
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
							progressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url, int width, int height) {
		try {
			byte[] data = WebWeb.readAll(new URL(url).openStream());
			Bitmap full = BitmapFactory.decodeByteArray(data, 0, data.length);
			// A null decode makes this throw, and the catch turns that into null.
			Bitmap scaled = Bitmap.createScaledBitmap(full, width, height, true);
			cache.put(url, scaled);
			return scaled;
		} catch (Exception e) {
			return null;
		}
	}
}
