/*
 * Holds the app's external-storage paths, fixed when the class loads, and two file helpers.
 * saveBitmap writes a picture as a full-quality JPEG, creating any missing parent directories, and
 * deleteDir removes a whole tree.
 */
package cn.callatro.jmk.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡上的目录：jmk/cache 拍照缓存，jmk/pic 头像图片
 */
public class FileUtil {
	static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/jmk/";
	public static final String CACHEPATH = SDPATH + "cache/";
	public static final String PICPATH = SDPATH + "pic/";

	/**
	 * 保存为 JPEG，失败返回 null
	 */
	public static File saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void deleteDir(File dir) {
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// a directory must be empty to be deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
}
