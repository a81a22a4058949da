/*
 * Turns the server's millisecond timestamps into numbers and display strings, all in the device's
 * default time zone. getTimeDisplay and getTwoTime rest on startOfDay, which finds local midnight,
 * and every string comes from format, which builds a fresh SimpleDateFormat on each call.
 */
package cn.callatro.jmk.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间工具。服务器的时间字段是 .NET 的 JSON 日期 "/Date(1425196800000)/"
 * （可带时区 "/Date(1425196800000+0800)/"），其中的数字是毫秒时间戳。
 */
public class DateUtils {
	private static final Pattern MILLIS = Pattern.compile("-?\\d+");
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** "/Date(毫秒)/" 转为毫秒，没有数字时为 0 */
	public static long TimeStamp2Date(String timestamp) {
		// Only the first digit run counts, so the zone suffix is ignored:
		// "/Date(1425196800000+0800)/" gives 1425196800000. A run too long for a long makes
		// Long.parseLong throw NumberFormatException.
		Matcher m = MILLIS.matcher(timestamp);
		return m.find() ? Long.parseLong(m.group()) : 0;
	}

	/**
	 * 发布时间的显示：刚刚、N分钟前、今天/昨天 时:分、月-日、年-月-日
	 * 
	 * @param detail
	 *            昨天以前的日期是否也带上时:分
	 */
	public static String getTimeDisplay(long time, Context context, boolean detail) {
		String hm = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
		long now = System.currentTimeMillis();
		long today = startOfDay(now);
		// The checks run from nearest to farthest, and a future time also has now - time below a
		// minute, so it shows as just now. With now at 10:30, a time of 10:05 gives 25 minutes ago
		// and 09:00 gives today 09:00.
		if (now - time < MINUTE) {
			return "刚刚";
		} else if (now - time < HOUR) {
			return (now - time) / MINUTE + "分钟前";
		} else if (time >= today) {
			return "今天 " + format(hm, time);
		} else if (time >= today - DAY) {
			return "昨天 " + format(hm, time);
		}
		// The calendar reads the current year before it is moved to time, so only dates in another
		// year get the yyyy prefix.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time);
		String pattern = c.get(Calendar.YEAR) == year ? "MM-dd" : "yyyy-MM-dd";
		return format(detail ? pattern + " " + hm : pattern, time);
	}

	public static String getlineAllTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getDotAllTime(long time) {
		return format("yyyy.MM.dd HH:mm", time);
	}

	public static String getDotDate(long time) {
		return format("yyyy.MM.dd", time);
	}

	public static int getHourTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	/** 某天 hour 点这一小时的起止时间 */
	public static long[] getTwoTime(long day, int hour) {
		// For hour 9 this gives local 09:00 and 10:00 of that day.
		long start = startOfDay(day) + hour * HOUR;
		return new long[] { start, start + HOUR };
	}

	/** 从 now 起连续 count 天的时间 */
	public static long[] getWeeks(long now, int count) {
		// A count of 0 gives an empty array; the entries are exact 24-hour steps from now, not
		// calendar days.
		long[] weeks = new long[count];
		for (int i = 0; i < count; i++) {
			weeks[i] = now + i * DAY;
		}
		return weeks;
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(time);
	}
}
