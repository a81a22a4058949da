/*
 * Asks the update server for the newest version code on a background thread and reports through
 * broadcasts with action UPDATE. UPDATE_FLAG is true only when the server's version is higher than
 * the installed one. The worker fetches UPDATE_URL, checks the response code with getResultCode,
 * parses it with getUpdateMessage and compares the result with getVersion. A newer version is
 * stored as last_version and sent in an ordered broadcast carrying the UpdateMessage. Each path
 * ends with stopSelf.
 */
package cn.callatro.jmk.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;

import cn.callatro.jmk.data.UpdateMessage;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 自动检测更新服务
 *
 */
public class UpdateService extends Service {
	public static String UPDATE = "com.callatro.jmk.update";
	public static String UPDATE_FLAG = "com.callatro.jmk.update.flag";
	private static final String APPNUM = "YOUR_APP_NUM";
	/**
	 * APPNUM is appended as the appnum query parameter of both the info URL and the download URL.
	 */
	public static final String UPDATE_URL = IpUtil.SQ_API + "/APPUpdate/GetAppInfo?appnum=" + APPNUM;
	public static final String UPDATE_DOWN = IpUtil.SQ_API + "/APPUpdate/DLAPP?appnum=" + APPNUM;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (Utils.isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String update = null;
					update = IpUtil.doGet(UPDATE_URL, 1);
					// A null response, or one whose code is not 0, counts as no update.
					if (update != null && getResultCode(update)) {// 版本更新服务器端检测获取到
						UpdateMessage updateMessage = getUpdateMessage(update);
						// getVersion returns -1 when the package lookup fails, and no comparison
						// is made then.
						if (updateMessage != null && -1 != getVersion()) {// 服务端有最新版本
							// For example, server version 12 against installed 11 stores
							// last_version 12 and sends true; 11 against 11 sends false.
							if (updateMessage.version > getVersion()) {// 版本有更新
								SharedPreferences.Editor editor = SharedPreferencesUtils.getEditor(UpdateService.this);
								editor.putInt("last_version", updateMessage.version);
								editor.commit();
								Intent intent = new Intent();
								intent.setAction(UPDATE);
								intent.putExtra(UPDATE_FLAG, true);
								intent.putExtra(UPDATE, updateMessage);
								// Receivers get the ordered broadcast one at a time by priority,
								// and any of them may abort it.
								sendOrderedBroadcast(intent, null);// 有序广播
							} else {
								Intent intent = new Intent();
								intent.setAction(UPDATE);
								intent.putExtra(UPDATE_FLAG, false);
								sendBroadcast(intent, null);
							}
						} else {// 没有服务器端的更新信息
							Intent intent = new Intent();
							intent.setAction(UPDATE);
							intent.putExtra(UPDATE_FLAG, false);
							sendBroadcast(intent, null);// 检测结束，返回服务
						}
					} else {// 获取更新信息失败
						Intent intent = new Intent();
						intent.setAction(UPDATE);
						intent.putExtra(UPDATE_FLAG, false);
						sendBroadcast(intent, null);
					}
					stopSelf();
				}
			}).start();
		} else {
			// 检测更新结束
			intent = new Intent();
			// With no connection, the false result is sent at once from the calling thread.
			intent.setAction(UPDATE);
			intent.putExtra(UPDATE_FLAG, false);
			sendBroadcast(intent, null);
			stopSelf();
		}
	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	private int getVersion() {
		// Stays -1 if the package cannot be found.
		int verCode = -1;
		try {
			verCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.logger("update service", "destroy");
	}

	/**
	 * 解析服务器返回的更新内容结果
	 * 
	 * @param JSON
	 * @return
	 */
	public static boolean getResultCode(String JSON) {
		boolean success = false;
		try {
			// True only when the text parses to a JSON object whose integer code is 0. Bad JSON, a
			// non-object value or a missing code all fall to false through the catch.
			JSONTokener jsonParser = new JSONTokener(JSON);
			JSONObject data = (JSONObject) jsonParser.nextValue();
			int code = data.getInt("code");
			if (code == 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 处理返回的更新信息
	 */
	public static UpdateMessage getUpdateMessage(String json) {
		UpdateMessage um = null;
		try {
			um = new UpdateMessage();
			// Fields are read from the nested data object with opt getters, so absent keys yield
			// 0, an empty string, NaN or false.
			JSONObject obj = new JSONObject(json);
			obj = obj.optJSONObject("data");
			um.id = obj.optInt(UpdateMessage.ID);
			um.name = obj.optString(UpdateMessage.NAME);
			um.updatetime = Utils.TimeStamp2Date(obj.optString(UpdateMessage.UPDATETIME));
			um.version = obj.optInt(UpdateMessage.VERSION);
			um.ver_description = obj.optString(UpdateMessage.VERDESCRIPTION);
			um.totalsize = obj.optDouble(UpdateMessage.TOTALSIZE);
			um.size = obj.optDouble(UpdateMessage.SIZE);
			um.path = obj.optString(UpdateMessage.PATH);
			um.ispublish = obj.optBoolean(UpdateMessage.ISPUBLISH);
			um.typeid = obj.optInt(UpdateMessage.TYPEID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return um;
	}

}
