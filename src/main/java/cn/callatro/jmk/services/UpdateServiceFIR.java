/*
 * Checks a remote endpoint for a newer build of the app and reports the outcome through a
 * broadcast with action UPDATE. onStart loads both endpoint strings from resources and, when a
 * connection is available, starts a background thread that fetches JSON with doGet, parses it with
 * getUpdateMessage and compares the server version code with the installed one. Whether the update
 * is forced comes from the dotted version names through getVersionNameSplit. For automatic checks
 * that are not forced, the stored "isupdate" and "last_version" preferences decide whether to
 * announce the version again. Each path ends with a broadcast whose UPDATE_FLAG says whether an
 * update message is attached, and then the service stops itself.
 */
package cn.callatro.jmk.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.UpdateMessageFIR;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceFIR extends Service {

	public static String UPDATE = "com.callatro.jmk.update";
	public static String UPDATE_FLAG = "com.callatro.jmk.update.flag";
	public static String IS_MUST_UPDATE = "isMustUpdate";
	public static String IS_AUTOMATIC_UPDATE = "isAutomaticUpdate";
	/**
	 * Both endpoint strings stay null until onStart reads them from resources, so code elsewhere
	 * sees null before the service has first started.
	 */
	public static String UPDATE_URL = null;
	public static String UPDATE_DOWN = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UPDATE_URL = getResources().getString(R.string.fir_update_url);
		UPDATE_DOWN = getResources().getString(R.string.fir_download_url);
		// A restarted service may be handed a null intent; with no extras to read, it stops at
		// once and sends no broadcast.
		if(intent == null) {
			this.stopSelf();
		} else {
			// A missing extra counts as an automatic check; false marks a check the user asked
			// for, which is announced whenever a newer version exists.
			boolean isAutomaticUpdate = intent.getBooleanExtra(IS_AUTOMATIC_UPDATE, true);
			if(Utils.isConnected()) {
				// Network and parsing run off the main thread, and stopSelf is called at the end
				// of this thread rather than in onStart.
				new Thread(new Runnable(){
					@Override
					public void run() {
						String data = doGet(UPDATE_URL);
						if(data != null) {
							UpdateMessageFIR message = getUpdateMessage(data);
							// -1 means the installed package info could not be read, which is
							// treated as no update. Example: server version 12, installed 10, so
							// the announcement logic runs.
							if(message != null && -1 != getVersion() && message.version > getVersion()) {
								SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(UpdateServiceFIR.this);
								SharedPreferences.Editor editor = SharedPreferencesUtils.getEditor(UpdateServiceFIR.this);
								boolean isMustUpdate = false;
								// a newer major or minor version on the server forces the update
								if(message.versionShort != null && !TextUtils.isEmpty(message.versionShort)) {
									int[] serverIntArray = getVersionNameSplit(message.versionShort);
									int[] localIntArray = getVersionNameSplit(getVersionName());
									if(serverIntArray != null && localIntArray != null && serverIntArray.length == 3 && localIntArray.length == 3) {
										// Only indices 0 and 1 are compared, so the third part
										// never forces anything. Example: installed 1.2.9, server
										// 1.3.0: index 0 ties, index 1 has 2 < 3, so the update is
										// forced.
										for(int i = 0; i < serverIntArray.length; i++) {
											if(i == 0 || i == 1) {
												if(localIntArray[i] < serverIntArray[i]) {
													isMustUpdate = true;
													break;
												}
											}
										}
									}
								}
								// Forced or user-requested checks always broadcast, and they set
								// "isupdate" back to true.
								if(isMustUpdate || !isAutomaticUpdate) {
									editor.putInt("last_version", message.version);
									editor.putBoolean("isupdate", true);
									editor.commit();
									Intent intent = new Intent();
									intent.setAction(UPDATE);
									intent.setPackage(getPackageName());
									intent.putExtra(IS_AUTOMATIC_UPDATE, isAutomaticUpdate);
									intent.putExtra(UPDATE_FLAG, true);
									intent.putExtra(UPDATE, message);
									intent.putExtra(IS_MUST_UPDATE, isMustUpdate);
									// The ordered broadcast is limited to this package, so in-app
									// receivers run in priority order and can stop it from going
									// further.
									UpdateServiceFIR.this.sendOrderedBroadcast(intent, null);
								} else {
									// "isupdate" defaults to true when it was never written, so
									// the first automatic check always announces a newer version.
									boolean isUpdate = sharedPreferences.getBoolean("isupdate", true);
									if(isUpdate) {
										editor.putInt("last_version", message.version);
										editor.commit();
										Intent intent = new Intent();
										intent.setAction(UPDATE);
										intent.setPackage(getPackageName());
										intent.putExtra(IS_AUTOMATIC_UPDATE, isAutomaticUpdate);
										intent.putExtra(UPDATE_FLAG, true);
										intent.putExtra(UPDATE, message);
										intent.putExtra(IS_MUST_UPDATE, isMustUpdate);
										UpdateServiceFIR.this.sendOrderedBroadcast(intent, null);
									} else {
										// When "isupdate" is false, a version is announced only if
										// it is newer than the one last recorded. Example: last
										// 12, server 13 gives a broadcast; server 12 gives a
										// negative broadcast.
										int lastVersion = sharedPreferences.getInt("last_version", 0);
										if(lastVersion < message.version) {
											editor.putInt("last_version", message.version);
											editor.commit();
											Intent intent = new Intent();
											intent.setAction(UPDATE);
											intent.setPackage(getPackageName());
											intent.putExtra(IS_AUTOMATIC_UPDATE, isAutomaticUpdate);
											intent.putExtra(UPDATE_FLAG, true);
											intent.putExtra(UPDATE, message);
											intent.putExtra(IS_MUST_UPDATE, isMustUpdate);
											UpdateServiceFIR.this.sendOrderedBroadcast(intent, null);
										} else {
											editor.putInt("last_version", message.version);
											editor.commit();
											Intent intent = new Intent();
											intent.setAction(UPDATE);
											// Negative results go out as a plain broadcast with no
											// package restriction and no message attached.
											intent.putExtra(IS_AUTOMATIC_UPDATE, isAutomaticUpdate);
											intent.putExtra(UPDATE_FLAG, false);
											UpdateServiceFIR.this.sendBroadcast(intent, null);
										}
									}
								}
								Utils.logger("update", "new");
							} else {
								// Reached when parsing gave null, the installed version could not
								// be read, or the server version is not higher.
								Intent intent = new Intent();
								intent.setAction(UPDATE);
								intent.putExtra(IS_AUTOMATIC_UPDATE, isAutomaticUpdate);
								intent.putExtra(UPDATE_FLAG, false);
								UpdateServiceFIR.this.sendBroadcast(intent, null);
							}
						} else {
							Intent intent = new Intent();
							intent.setAction(UPDATE);
							intent.putExtra(IS_AUTOMATIC_UPDATE, isAutomaticUpdate);
							intent.putExtra(UPDATE_FLAG, false);
							UpdateServiceFIR.this.sendBroadcast(intent, null);
						}
						UpdateServiceFIR.this.stopSelf();
					}
				}).start();
			} else {
				Intent i = new Intent();
				i.setAction(UPDATE);
				i.putExtra(IS_AUTOMATIC_UPDATE, isAutomaticUpdate);
				i.putExtra(UPDATE_FLAG, false);
				UpdateServiceFIR.this.sendBroadcast(i, null);
				this.stopSelf();
			}
		}
	}
	/**
	 * Returns the installed versionCode, or -1 if this package cannot be looked up.
	 */
	private int getVersion() {
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.logger("update service", "destroy");
	}

	public static UpdateMessageFIR getUpdateMessage(String data) {
		UpdateMessageFIR updateMessage = null;
		try {
			// The object is created before parsing, so invalid JSON still returns it with its
			// initial field values, never null. The opt getters give "" or 0 for missing keys.
			updateMessage = new UpdateMessageFIR();
			JSONObject jsonObject = new JSONObject(data);
			updateMessage.name = jsonObject.optString(UpdateMessageFIR.NAME);
			updateMessage.version = jsonObject.optInt(UpdateMessageFIR.VERSION);
			updateMessage.changelog = jsonObject.optString(UpdateMessageFIR.CHANGELOG);
			updateMessage.versionShort = jsonObject.optString(UpdateMessageFIR.VERSIONSHORT);
			updateMessage.update_url = jsonObject.optString(UpdateMessageFIR.PATH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updateMessage;
	}

	public static String doGet( String url) {
		// HttpGet parses its string as a URI, which rejects raw spaces, so they are
		// percent-encoded first.
		url = url.replaceAll(" ", "%20");
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		// Connect and read timeouts are both 20000 ms.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		String resultData = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only status 200 yields a body; any other status, and any exception, leaves the
			// result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultData = EntityUtils.toString(httpResponse.getEntity());
				Utils.logger(url, resultData);
			} else {
				Utils.logger(url, httpResponse.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own client, so its connection manager is shut down on every
			// path.
			httpClient.getConnectionManager().shutdown();
		}
		return resultData;
	}

	/**
	 * Returns "" on lookup failure; getVersionNameSplit turns that into null because it has no
	 * three parts.
	 */
	private String getVersionName() {
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Accepts only exactly three dot-separated parts, and a part that is not all digits stays 0.
	 * Example: "1.2.beta" gives {1,2,0}, while "1.2" gives null. A part too large for int throws
	 * NumberFormatException, which is caught and gives null.
	 */
	private int[] getVersionNameSplit(String versionName) {
		try {
			String[] split = versionName.split("\\.");
			if(split != null && split.length == 3) {
				int[] intArray = new int[3];
				for(int i = 0; i < intArray.length; i++) {
					if(Utils.isDigits(split[i])) {
						intArray[i] = Integer.valueOf(split[i]);
					}
				}
				return intArray;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}
}
