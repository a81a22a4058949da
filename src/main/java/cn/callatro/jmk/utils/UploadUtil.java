/*
 * Posts a file's bytes and text parameters as one multipart/form-data request and reports start,
 * progress and result to a listener. uploadFile reads the whole file into memory on a new thread
 * and hands it to upload, which subclasses also call with bytes of their own. The listener is a
 * single field of the shared instance, so every upload through that instance reports to whoever
 * set it last, and all callbacks run on the worker thread.
 */
package cn.callatro.jmk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 后台以 multipart/form-data POST 上传一个文件（表单字段 file）和若干参数。
 * 结果交给监听：onUploadDone(1, 响应内容)，失败时 2（文件不存在）或 3。
 */
public class UploadUtil {
	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;
	private static final int TIME_OUT = 20000;
	private static final UploadUtil instance = new UploadUtil();

	/**
	 * Read at each callback, so replacing it during an upload sends the remaining callbacks to the
	 * new listener.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	/**
	 * Package-private so the subclasses in this package can extend it; each subclass keeps its own
	 * instance and therefore its own listener.
	 */
	UploadUtil() {
	}

	public static UploadUtil getInstance() {
		return instance;
	}

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public void uploadFile(final String filePath, final String fileName, final String url,
			final Map<String, String> params) {
		new Thread(new Runnable() {
			public void run() {
				File file = new File(filePath);
				// Code 2 comes only from here, before any network access.
				if (!file.exists()) {
					if (onUploadProcessListener != null)
						onUploadProcessListener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
					return;
				}
				try {
					InputStream in = new FileInputStream(file);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					upload(out.toByteArray(), fileName, url, params);
				} catch (IOException e) {
					e.printStackTrace();
					if (onUploadProcessListener != null)
						onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 在当前线程上传，完成后通知监听（监听在此时读取，调用方须在 uploadFile 之前设置）
	 */
	void upload(byte[] data, String fileName, String url, Map<String, String> params) {
		// A random UUID serves as the boundary, so it is unlikely to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		String end = "\r\n";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each parameter becomes its own part ahead of the file part, in the map's iteration
			// order.
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					out.write(("--" + boundary + end
							+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + end + end
							+ param.getValue() + end).getBytes("UTF-8"));
				}
			}
			// The file part always declares image/jpeg, whatever fileName says.
			out.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + end
					+ "Content-Type: image/jpeg" + end + end).getBytes("UTF-8"));
			if (onUploadProcessListener != null)
				onUploadProcessListener.initUpload(data.length);
			// Progress is the running count of bytes written: 10000 bytes give 4096, 8192 and
			// 10000, while empty data gives initUpload(0) and no progress call.
			for (int sent = 0; sent < data.length; sent += 4096) {
				int len = Math.min(4096, data.length - sent);
				out.write(data, sent, len);
				if (onUploadProcessListener != null)
					onUploadProcessListener.onUploadProcess(sent + len);
			}
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// Only 200 counts as success, and only then is the body read and passed on, trimmed;
			// any other code becomes 3 with the number in the message.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				in.close();
				if (onUploadProcessListener != null)
					onUploadProcessListener.onUploadDone(UPLOAD_SUCCESS_CODE, body.toString("UTF-8").trim());
			} else {
				if (onUploadProcessListener != null)
					onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (onUploadProcessListener != null)
				onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
		}
	}
}
