/*
 * Gives every caller the same private preferences file, "jmk"; each getEditor call returns a new
 * editor whose changes take effect only after commit or apply.
 */
package cn.callatro.jmk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的配置文件
 */
public class SharedPreferencesUtils {
	private static final String NAME = "jmk";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}
}
