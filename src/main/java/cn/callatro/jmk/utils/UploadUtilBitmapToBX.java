/*
 * Uploads a bitmap under the fixed file name "image.jpg", through its own instance and so its own
 * listener.
 */
package cn.callatro.jmk.utils;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * 报修系统的图片上传，响应为 {result, path}
 */
public class UploadUtilBitmapToBX extends UploadUtilBitmap {
	private static final UploadUtilBitmapToBX instance = new UploadUtilBitmapToBX();

	public static UploadUtilBitmapToBX getInstance() {
		return instance;
	}

	public void uploadFile(Bitmap bitmap, String url, Map<String, String> params) {
		uploadFile(bitmap, "image.jpg", url, params);
	}
}
