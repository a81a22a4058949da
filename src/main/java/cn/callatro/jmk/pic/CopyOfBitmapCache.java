package cn.callatro.jmk.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.callatro.jmk.R;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Grid pictures of the album picker: the MediaStore thumbnail when there is one, else the picture
 * itself scaled down, decoded off the main thread and kept in memory by path. When neither file
 * can be read (the picture was deleted) the view gets a non-null tag, which the grids read as
 * "deleted".
 */
public class CopyOfBitmapCache {
	private static final int THUMB_SIZE = 256;
	private Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public void DisplayImage(final String thumbPath, final String path, final ImageView iv) {
		iv.setTag(null);
		imageViews.put(iv, path);
		SoftReference<Bitmap> reference = imageCache.get(path);
		if (reference != null && reference.get() != null) {
			iv.setImageBitmap(reference.get());
			return;
		}
		iv.setImageBitmap(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(thumbPath))
					bitmap = BitmapFactory.decodeFile(thumbPath);
				if (bitmap == null)
					bitmap = decodeScaled(path);
				if (bitmap != null)
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!path.equals(imageViews.get(iv)))
							return;
						if (result != null) {
							iv.setImageBitmap(result);
						} else {
							iv.setImageResource(R.drawable.ic_not_found);
							iv.setTag(path);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap decodeScaled(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0)
			return null;
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize / 2 >= THUMB_SIZE
				&& options.outHeight / options.inSampleSize / 2 >= THUMB_SIZE)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public void clearCache() {
		imageCache.clear();
	}
}
