/*
 * Static helpers for logging, network state, version lookup and input checks. The checks use
 * String.matches, so each pattern must cover the whole string, and a null argument throws.
 */
package cn.callatro.jmk.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * 工具类：日志、网络状态、版本、输入校验
 */
public class Utils {
	/**
	 * Shared two-decimal format: 3.5 prints as "3.50".
	 */
	public static final DecimalFormat format = new DecimalFormat("0.00");

	public static void logger(String tag, String msg) {
		// Prefixing "" turns a null msg into the text "null" instead of passing null to Log.
		Log.i(tag, "" + msg);
	}

	public static boolean isConnected() {
		// Asks MyApplication.getInstance_2() for the service, so no context parameter is needed;
		// no active network counts as not connected.
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance_2()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getNowVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// This 0, and the empty string in getNowVersionName, are what CrashHandler's report shows
		// when the package lookup fails.
		return 0;
	}

	public static String getNowVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static long TimeStamp2Date(String timestamp) {
		return DateUtils.TimeStamp2Date(timestamp);
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobile) {
		// The second digit must be 3 to 9: "13812345678" passes, while "12812345678" and any 10-
		// or 12-digit string fail.
		return mobile.matches("1[3-9]\\d{9}");
	}

	/** 密码长度6-16位 */
	public static boolean isPwd(String pwd) {
		return pwd.length() >= 6 && pwd.length() <= 16;
	}

	/** 密码只能是字母、数字和英文符号 */
	public static boolean checkPWD(String pwd) {
		// The range 0x21 to 0x7e is printable ASCII without the space, so a space or a Chinese
		// character fails.
		return pwd.matches("[\\x21-\\x7e]+");
	}

	/** 昵称：汉字、字母、数字、下划线 */
	public static boolean checkNAME(String name) {
		return name.matches("[\\u4e00-\\u9fa5\\w]+");
	}

	public static boolean checkNameChese(String name) {
		return name.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 地址中不能有 < > ' " % & | \ */
	public static boolean checkAddress(String address) {
		// (?s) lets . cross line breaks, so a forbidden character after a newline is still found.
		return !address.matches("(?s).*[<>'\"%&|\\\\].*");
	}

	public static boolean isDigits(String str) {
		return str.matches("\\d+");
	}

	/**
	 * 随机码
	 * 
	 * @param numberFlag
	 *            true 只含数字，false 数字加字母
	 */
	public static String createRandom(boolean numberFlag, int length) {
		String chars = numberFlag ? "0123456789"
				: "0123456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 请求地址中的换行、竖线、空格转义 */
	public static String filter(String content) {
		content = content.replaceAll("\\\n", "%0A");
		content = content.replaceAll("\\|", "%7C");
		content = content.replaceAll(" ", "%20");
		return content;
	}
}
