/*
 * Writes info-level log lines; the "" + msg concatenation turns a null message into the text
 * "null".
 */
package com.easemob.net;

import android.util.Log;

public class CommonLog {
	public static void log(String tag, String msg) {
		Log.i(tag, "" + msg);
	}
}
