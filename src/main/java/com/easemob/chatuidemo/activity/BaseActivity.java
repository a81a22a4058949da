/*
 * Base activity that sets up a notification manager and a conversation-user store in onCreate and
 * reports resume and pause to the chat and analytics SDKs. notifyNewMessage counts each sender's
 * new messages in the application-wide DemoApplication.newMsg map and posts one status-bar
 * notification. With one sender, the notification opens that chat; with several, it opens
 * MainActivity. Subclasses must let onCreate run before they call notifyNewMessage, because it
 * uses dao and notificationManager.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.ConversationUserDao;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo2.R;
import com.umeng.analytics.MobclickAgent;

import cn.callatro.jmk.activity.MainActivity;

import java.util.List;

/**
 * 保存消息数量
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {
	/**
	 * Every notification posted here uses this id, so each new one replaces the one already shown
	 * instead of stacking.
	 */
	public static final int notifiId = 11;
	protected NotificationManager notificationManager;
	private ConversationUserDao dao;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Created before any notification can be built; notifyNewMessage reads the sender's
		// display name from it.
		dao= new ConversationUserDao(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 通知栏提示
	 *
	 * @param message
	 */
	protected void notifyNewMessage(EMMessage message) {

		String ticker = CommonUtils.getMessageDigest(message, this);
		String from = message.getFrom();

		// Adds one to the sender's count, starting at 1 the first time, for example 2 becomes 3.
		if (DemoApplication.newMsg.containsKey(from)) {
			int num = DemoApplication.newMsg.get(from) + 1;
			DemoApplication.newMsg.put(from, num);
		} else {
			DemoApplication.newMsg.put(from, 1);
		}

		// 发来新消息的联系人数量
		int size = DemoApplication.newMsg.size();
		if (size == 0)
			return;


		// Adds up only the counts of senders that still have unread conversations. For example,
		// with newMsg {a:2, b:3} and unread [a, b], count is 5.
		int count=0;
		List<String> old=EMChatManager.getInstance().getConversationsUnread();
		if(old!=null){
			for (String string : old) {
				if(DemoApplication.newMsg.containsKey(string)){
					count+=DemoApplication.newMsg.get(string);
				}
			}
		}


		// 单个
		if (size == 1) {
			// A single sender with no stored user, or with a null login name, gets no notification
			// at all.
			if(dao.userIsExists(from)){
				UserEntity user=dao.getConservationUser(from);
				if (user!=null&&user.getLoginName()!=null) {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("userId", from);
					// With request code 0 and FLAG_UPDATE_CURRENT, the existing PendingIntent is
					// reused and its userId extra is replaced, so a tap opens the latest sender's
					// chat.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.ic_launcher)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentIntent(pendingIntent)
							.setContentText(ticker);
					int messageCount = DemoApplication.newMsg.get(from);
					// A count of 1 shows just the name; a count of 3 gives the title
					// "name(3条新消息)".
					if (messageCount == 1) {
						mBuilder.setContentTitle(user.getLoginName());
					} else {
						mBuilder.setContentTitle(user.getLoginName()+ "(" + messageCount + "条新消息" + ")");
					}
					mBuilder.setTicker(user.getLoginName() + ": " + ticker);
					Notification notification = mBuilder.build();
					notificationManager.notify(notifiId, notification);
				}
			}
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Using the earlier example, this reads "2个联系人发来了5条新消息".
			ticker =  size + "个联系人发来了" + count + "条新消息";
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(ticker)
					.setContentIntent(pendingIntent);
			mBuilder.setTicker(ticker);
			Notification notification = mBuilder.build();
			notificationManager.notify(notifiId, notification);
		}
	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	public void back(View view) {
		// The View parameter gives this method the signature Android requires of a handler named
		// in a layout's onClick attribute.
		finish();
	}

}
