/*
 * Keeps process-wide chat state in static and instance fields, reached through getInstance.
 * getInstance is set in onCreate, so it returns null until the Application has been created. The
 * two tokens are loaded from shared preferences at start and written back by update, while the
 * contact map and the newMsg counts live only in memory.
 */
package com.easemob.chatuidemo;

import android.app.Application;
import android.content.SharedPreferences;

import cn.callatro.jmk.utils.SharedPreferencesUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天部分的 Application：初始化环信，保存用户、社区的 token，聊天帐号、通讯录和未读新消息数
 */
public class DemoApplication extends Application {
	public static String TOKEN_USER;
	public static String TOKEN_SQ;
	/**
	 * 每个联系人发来的新消息数
	 */
	public static Map<String, Integer> newMsg = new HashMap<String, Integer>();
	private static DemoApplication instance;
	private Map<String, User> contactList;
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences shared = SharedPreferencesUtils.getSharedPreferences(this);
		TOKEN_USER = shared.getString("token_USER", "");
		TOKEN_SQ = shared.getString("token_SQ", "");
		EMChat.getInstance().init(this);
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * 更新token：0 用户，1 社区
	 */
	public void update(String token, int type) {
		SharedPreferences.Editor editor = SharedPreferencesUtils.getEditor(this);
		// Any type other than 0 or 1 changes no field, but commit still runs on the untouched
		// editor.
		switch (type) {
		case 0:
			TOKEN_USER = token;
			editor.putString("token_USER", token);
			break;
		case 1:
			TOKEN_SQ = token;
			editor.putString("token_SQ", token);
			break;
		}
		editor.commit();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出聊天帐号：清空帐号、通讯录和新消息数
	 */
	public void logout(EMCallBack callback) {
		userName = null;
		password = null;
		contactList = null;
		newMsg.clear();
		// The callback runs at once on the caller's thread, after the state is cleared.
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
