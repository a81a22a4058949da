/*
 * Handles callbacks from the Tencent XG push SDK: registration, tag and unregistration results,
 * shown and clicked notifications, and pass-through text messages. A failed tag set, tag delete or
 * unregister is retried by issuing the same request again. A failed registration is retried with
 * the logged-in user's phone. onTextMessage is the main path: it reads the JSON payload in one of
 * two shapes chosen by "code", checks the stored login, builds a notification whose click target
 * depends on the payload, posts it, and then broadcasts MESSAGE. The notification manager is a
 * static field obtained from the application instance when the class loads.
 */
package cn.callatro.jmk.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.CardPacketActivity;
import cn.callatro.jmk.activity.NoticeDetailActivity;
import cn.callatro.jmk.activity.wuye.WYDetailActivity;
import cn.callatro.jmk.activity.wuye.WYTSDetailActivity;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.android.tpush.service.XGPushService;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "XG1";
	/**
	 * Built once per receiver instance in the constructor and sent after each text message that
	 * produces a notification.
	 */
	private Intent intent = null;
	public final static String TAG = "type";
	public final static String MESSAGE = "com.qq.xgdemo.jmk";
	/**
	 * This static initializer needs the MyApplication instance to exist when the class is first
	 * loaded.
	 */
	static NotificationManager notificationManager = (NotificationManager) MyApplication
			.getInstance_2()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	public XGMessageReceiver() {
		intent = new Intent(MESSAGE);
	}

	private Notification getNotification() {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		return notification;
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		if (errorCode != 0) {
			// Each failure issues the request again, which in turn leads to another result
			// callback.
			XGPushManager.deleteTag(context.getApplicationContext(), tagName);
		}
		Utils.logger(LogTag, "delete tag : errorCode = " + errorCode + " tagName = "
				+ tagName);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		// The click action type and custom content are only read and checked for valid JSON; the
		// click is only logged.
		if (message.getActionType() != 0L) {
			message.getActionType();
		}

		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				new JSONObject(customContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.logger(LogTag, message.toString());
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		Utils.logger(LogTag, notifiShowedRlt.toString());
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		if (errorCode == 0) {
			Utils.logger("register", "success");
			Context ctx = context.getApplicationContext();
			Intent i = new Intent(ctx, XGPushService.class);
			// On success the XG push service is started explicitly from the application context.
			ctx.startService(i);
		} else {
			Utils.logger("register", "false");
			// retry registration with the logged-in user's account
			if (MyApplication.user != null) {
				XGPushManager.registerPush(context.getApplicationContext(), MyApplication.user.phone);
			}
		}
		Utils.logger(LogTag, message.toString());
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		if (errorCode != 0) {
			XGPushManager.setTag(context.getApplicationContext(), tagName);
		}
		Utils.logger(LogTag, "SetTag Result : errorcode = " + errorCode + " tagName = "
				+ tagName);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if(context == null || message == null){
			return;
		}
		SharedPreferences preferences = SharedPreferencesUtils.getSharedPreferences(context);
		Utils.logger(LogTag, message.toString());
		String title = "";
		String content = "";
		String noti = message.getContent();
		Utils.logger("noti", noti);
		String type = "";
		int systemFlag = 1;
		String message1 = "";
		String entityId = "";
		String cellphone = "";
		String processName = "";
		String taskId = "";
		String processInstanceId = "";
		// Assigned only inside the try; the catch returns, so code is always set wherever it is
		// read below.
		int code;
		try {
			JSONObject jObject = new JSONObject(noti);
			code = jObject.optInt("code");
			// Code 1 carries a system notice inside a "data" object; any other code carries a flat
			// workflow message.
			if(code == 1) {
				cellphone = preferences.getString("Phone", "");
				JSONObject jo = jObject.optJSONObject("data");
				// MessageId is read as an int and turned into a string, for example 57 becomes
				// "57", so the Long.parseLong below gets digits.
				entityId = jo.optInt("MessageId")+"";
				title = jo.optString("MessageTitle")+"";
				content = jo.optString("MessageSummary");
				String st = jo.optString("Message");
				// "XXGG" gives SystemFlag 1 and any other value gives 2; the flag is passed on to
				// NoticeDetailActivity.
				if ("XXGG".equals(st)) {
					systemFlag = 1;
				} else {
					systemFlag = 2;
				}
			} else {
				message1 = jObject.optString("message");
				taskId = jObject.optString("taskId");
				processInstanceId = jObject.optString("processInstanceId");
				cellphone = jObject.optString("cellphone");
				entityId = jObject.optString("entityId");
				type = jObject.optString("type");
				processName = jObject.optString("processName");
			}
		} catch (JSONException e4) {
			e4.printStackTrace();
			return;
		}
		// only notify a logged-in user the message is addressed to
		String SPpass = preferences.getString("PassWord",
				"");
		// For code 1 the cellphone was copied from the stored "Phone" itself, so only the password
		// check can reject those messages.
		if(TextUtils.isEmpty(SPpass) || !cellphone.equals(preferences.getString(
					"Phone","") )){
			return;
		}
		Notification notification = getNotification();
		notification.when = System.currentTimeMillis();

		// Lights are always on. Sound and vibration follow the chat options that the
		// notification settings screen (NotiActivity) sets.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		if (EMChatManager.getInstance().getChatOptions().getNoticedBySound()) {
			notification.defaults = notification.defaults
					| Notification.DEFAULT_SOUND;
		}
		if (EMChatManager.getInstance().getChatOptions().getNoticedByVibrate()) {
			notification.defaults = notification.defaults
					| Notification.DEFAULT_VIBRATE;
		}
		// The ticker text comes from the "message" field, which stays empty for code-1 notices.
		notification.tickerText = message1;
		PendingIntent contentIntent;
		int id = 0;
		// The entity id is used as both the notification id and the PendingIntent request code, so
		// a later message for the same entity replaces the earlier notification. A non-numeric id
		// stays 0.
		try {
			id = Integer.valueOf(entityId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		
		Intent intent;
		if (code == 1) {
			intent = new Intent(context.getApplicationContext(), NoticeDetailActivity.class).putExtra("SystemFlag", systemFlag).putExtra("Id", Long.parseLong(entityId));
			
		} else {
			// "bindsuccess" gets an intent with no target. Fixed ids 1 and 2 keep a single
			// notification each for bind and coupon messages.
			if ("bindsuccess".equals(type)) {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				id = 1;
			} else if ("sendcoupon".equals(type)) {
				intent = new Intent(context.getApplicationContext(),CardPacketActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				id = 2;
			} else {
				if ("complain".equals(processName)) {
					intent = new Intent(context.getApplicationContext(),WYTSDetailActivity.class);
				} else if ("repair".equals(processName)) {
					intent = new Intent(context.getApplicationContext(),WYDetailActivity.class);
				} else {
					// Unknown workflow messages end here, with no notification and no MESSAGE
					// broadcast.
					return;
				}
				intent.putExtra("ID1", entityId);
				intent.putExtra("ID2", processInstanceId);
				intent.putExtra("ID3", taskId);
				intent.putExtra("ID4", type);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
			}
		}
		// FLAG_UPDATE_CURRENT replaces the extras of any pending intent that already has the same
		// request code.
		contentIntent = PendingIntent.getActivity(context, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		if(code == 1) {
			// Code-1 notices show their own title and summary; the others show the app name and
			// the ticker text.
			notification.setLatestEventInfo(context.getApplicationContext(), title, content, contentIntent);
		} else {
			notification.setLatestEventInfo(context.getApplicationContext(), context.getResources().getString(R.string.app_name), notification.tickerText, contentIntent);
		}
		notificationManager.notify(id, notification);

		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				new JSONObject(customContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sent only after a notification has been posted.
		context.sendBroadcast(this.intent);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		if (errorCode != 0) {
			// A failed unregister is requested again.
			XGPushManager.unregisterPush(context.getApplicationContext());
		}
		Utils.logger(LogTag, "unregister result : errorcode =  " + errorCode);
	}

}
