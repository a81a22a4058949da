// Stand-in for the EaseMob demo's applib: chat settings and profile kept in SharedPreferences.
package com.easemob.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChat;

public class HXPreferenceUtils {
	public static final String PREFERENCE_NAME = "saveInfo";
	private static final HXPreferenceUtils instance = new HXPreferenceUtils();

	public static HXPreferenceUtils getInstance() {
		return instance;
	}

	private SharedPreferences.Editor editor() {
		return EMChat.getInstance().getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		editor().putBoolean("shared_key_setting_sound", paramBoolean).commit();
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		editor().putBoolean("shared_key_setting_vibrate", paramBoolean).commit();
	}

	public void setHeadImage(String headImage) {
		editor().putString("headImage", headImage).commit();
	}

	public void setYid(String yid) {
		editor().putString("yid", yid).commit();
	}

	public void setNickName(String nickName) {
		editor().putString("nickName", nickName).commit();
	}
}
