/*
 * Compresses a bitmap to full-quality JPEG bytes and uploads them through UploadUtil.upload on a
 * new thread, reporting to this class's own listener.
 */
package cn.callatro.jmk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * 后台上传一张图片（JPEG），方式与结果同 UploadUtil
 */
public class UploadUtilBitmap extends UploadUtil {
	private static final UploadUtilBitmap instance = new UploadUtilBitmap();

	public static UploadUtilBitmap getInstance() {
		return instance;
	}

	public void uploadFile(Bitmap bitmap, final String fileName, final String url,
			final Map<String, String> params) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compression happens on the calling thread and the worker gets only the bytes, so the
		// bitmap is no longer used once uploadFile returns.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		final byte[] data = out.toByteArray();
		new Thread(new Runnable() {
			public void run() {
				upload(data, fileName, url, params);
			}
		}).start();
	}
}
