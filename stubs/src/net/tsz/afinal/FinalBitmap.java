/*
 * Stand-in for afinal's FinalBitmap (afinal is served by no registry): shows a picture from a URL
 * in an ImageView. It downloads on a background thread into a disk cache (the app's cache
 * folder), decodes, keeps the bitmap in a memory cache, and sets it on the main thread; meanwhile
 * the view shows the config's loading bitmap, and after a failure its load-fail bitmap. A view
 * that was given another URL in the meantime (a recycled list row) keeps the newer one.
 */
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final File diskCache;
	private final Executor executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for; only touched on the main thread. */
	private final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		diskCache = new File(context.getCacheDir(), "afinal");
		diskCache.mkdirs();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, new BitmapDisplayConfig());
	}

	public void display(final ImageView imageView, final String uri, final BitmapDisplayConfig config) {
		if (uri == null || uri.length() == 0) { // nothing to load: the view shows the failure bitmap
			waiting.remove(imageView);
			imageView.setImageBitmap(config.getLoadfailBitmap());
			return;
		}
		Bitmap bitmap = getBitmapFromMemoryCache(uri);
		if (bitmap != null) {
			waiting.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		waiting.put(imageView, uri);
		imageView.setImageBitmap(config.getLoadingBitmap());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getBitmapFromDiskCache(uri);
				if (bitmap == null && download(uri)) {
					bitmap = getBitmapFromDiskCache(uri);
				}
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(waiting.get(imageView))) {
							return;
						}
						waiting.remove(imageView);
						imageView.setImageBitmap(result != null ? result : config.getLoadfailBitmap());
						if (result != null && config.getAnimationType() == BitmapDisplayConfig.AnimationType.fadeIn) {
							AlphaAnimation fade = new AlphaAnimation(0, 1);
							fade.setDuration(300);
							imageView.startAnimation(fade);
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmapFromMemoryCache(String uri) {
		return memoryCache.get(uri);
	}

	public Bitmap getBitmapFromDiskCache(String uri) {
		File file = cacheFile(uri);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private File cacheFile(String uri) {
		return new File(diskCache, Integer.toHexString(uri.hashCode()));
	}

	/** Saves the picture at uri into the disk cache; false when it can't be had. */
	private boolean download(String uri) {
		File part = new File(diskCache, Thread.currentThread().getId() + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			if (conn.getResponseCode() >= 300) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return part.renameTo(cacheFile(uri));
		} catch (Exception e) {
			part.delete();
			return false;
		}
	}
}
