package cn.callatro.jmk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images over HTTP on a small thread pool, keeps them in memory and in files under the app's
 * cache dir, and posts each bitmap to its view on the main thread. A view shows
 * R.drawable.default_avatar while loading, for an empty url, and when the load fails.
 */
public class ImageLoader {

	private static final int REQUIRED_SIZE = 150;
	private final int stub_id = R.drawable.default_avatar;

	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** The url each view asked for last, so a recycled view never gets an older image. */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** The application's, since fragments build loaders before they have a Context. */
	private File cacheDir = new File(MyApplication.getInstance().getCacheDir(), "images");
	private Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executorService = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/** When true, decoded images are scaled down to about REQUIRED_SIZE pixels. */
	private boolean isZip = true;

	public ImageLoader(Context context) {
		cacheDir.mkdirs();
	}

	public void setIsZip(boolean isZip) {
		this.isZip = isZip;
	}

	/**
	 * Shows url in imageView, from memory at once or else in the background. With
	 * isLoadOnlyFromCache nothing is fetched and the view keeps the placeholder.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		if (!isLoadOnlyFromCache && url.length() > 0)
			executorService.submit(new PhotosLoader(url, imageView));
	}

	/** The bitmap already loaded for url, from memory or the file cache; null if there is none. */
	public Bitmap getBitmapOut(String url) {
		Bitmap bitmap = memoryCache.get(url);
		return bitmap != null ? bitmap : decodeFile(new File(cacheDir, String.valueOf(url.hashCode())));
	}

	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;
		File tmp = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			is = conn.getInputStream();
			tmp = File.createTempFile("img" + f.getName(), ".tmp", cacheDir);
			os = new FileOutputStream(tmp);
			byte[] bytes = new byte[1024];
			for (int count; (count = is.read(bytes)) != -1;)
				os.write(bytes, 0, count);
			os.close();
			if (!tmp.renameTo(f))
				tmp.delete();
			return decodeFile(f);
		} catch (Throwable ex) {
			ex.printStackTrace();
			if (tmp != null)
				tmp.delete();
			if (ex instanceof OutOfMemoryError)
				memoryCache.evictAll();
			return null;
		} finally {
			closeQuietly(os);
			closeQuietly(is);
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private Bitmap decodeFile(File f) {
		if (!f.exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (isZip) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), o);
			int scale = 1;
			while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
				scale *= 2;
			o = new BitmapFactory.Options();
			o.inSampleSize = scale;
		}
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		return !url.equals(imageViews.get(imageView));
	}

	private class PhotosLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotosLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView))
				return;
			final Bitmap bmp = getBitmap(url);
			if (bmp != null)
				memoryCache.put(url, bmp);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (imageViewReused(url, imageView))
						return;
					if (bmp != null)
						imageView.setImageBitmap(bmp);
					else
						imageView.setImageResource(stub_id);
				}
			});
		}
	}

	/** Drops the images held in memory and in the file cache. */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
