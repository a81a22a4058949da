package cn.callatro.jmk.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures chosen for the post being edited, shared by the picker and the editors: drr holds the
 * paths, bmp the decoded bitmaps, and max how many paths of drr are already decoded into bmp.
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * Decodes the file halved as often as needed to fit within 1000x1000 pixels. A file that is not
	 * a picture throws, as an unreadable one does.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000)
			i++;
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null)
			throw new IOException("not a picture: " + path);
		return bitmap;
	}
}
