// Stand-in for the EaseMob chat SDK: the app's link to the chat; hands the chat broadcasts to the app once it says its receivers are registered.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context appContext;
	private boolean appInited;
	private boolean sending;
	private final List<Intent> pending = new ArrayList<Intent>();

	public static EMChat getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		appContext = context.getApplicationContext();
		appInited = false;
		sending = false;
		pending.clear();
	}

	public Context getAppContext() {
		return appContext;
	}

	public synchronized void setAppInited() {
		appInited = true;
		sendNext();
	}

	synchronized void broadcast(Intent intent) {
		pending.add(intent);
		sendNext();
	}

	/** Ordered broadcasts go out one at a time, in order: the next one after the receivers of this one ran. */
	private void sendNext() {
		if (sending || !appInited || pending.isEmpty())
			return;
		sending = true;
		appContext.sendOrderedBroadcast(pending.remove(0).setPackage(appContext.getPackageName()), null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				synchronized (EMChat.this) {
					sending = false;
					sendNext();
				}
			}
		});
	}
}
