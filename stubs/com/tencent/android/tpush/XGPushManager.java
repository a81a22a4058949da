// Stand-in for the Tencent XG push SDK: every call succeeds at once and reports back to the app's receiver by broadcast.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class XGPushManager {
	public static void registerPush(Context context, String account) {
		feedback(context, new Intent().putExtra("type", XGPushBaseReceiver.TYPE_REGISTER).putExtra("account", account));
	}

	public static void unregisterPush(Context context) {
		feedback(context, new Intent().putExtra("type", XGPushBaseReceiver.TYPE_UNREGISTER));
	}

	public static void setTag(Context context, String tagName) {
		feedback(context, new Intent().putExtra("type", XGPushBaseReceiver.TYPE_SET_TAG).putExtra("tagName", tagName));
	}

	public static void deleteTag(Context context, String tagName) {
		feedback(context, new Intent().putExtra("type", XGPushBaseReceiver.TYPE_DEL_TAG).putExtra("tagName", tagName));
	}

	private static void feedback(Context context, Intent intent) {
		context.sendBroadcast(intent.setAction(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName()).putExtra("errorCode", 0));
	}

	/**
	 * The SDK's version returns the XGPushClickedResult when a notification opened the activity;
	 * this one returns nothing and only logs.
	 */
	public static void onActivityStarted(Activity activity) {
		if (XGPushConfig.debug)
			Log.d("XGPush", "started " + activity.getClass().getName());
	}

	public static void onActivityStoped(Activity activity) {
		if (XGPushConfig.debug)
			Log.d("XGPush", "stopped " + activity.getClass().getName());
	}
}
