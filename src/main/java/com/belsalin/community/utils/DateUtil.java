/*
 * Converts between epoch timestamps, Calendar fields and display text. The formatting and
 * date-building methods take and return epoch seconds, not milliseconds. Absolute formats use
 * Locale.CHINA and a fresh SimpleDateFormat per call. The class also builds relative "time ago"
 * labels, tests whether two values are close, and computes midnight timestamps.
 */
package com.belsalin.community.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期操作工具类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * This is the threshold for isCloseEnough; it only means one minute if callers pass seconds.
	 */
	private static final long INTERVAL_IN_SECONDS = 60;
	private static final String YEARS_AGO = "年前";
	private static final String MONTH_AGO = "月前";
	private static final String DAY_AGO = "天前";
	private static final String HOUR_AGO = "小时前";
	private static final String MINUTE_AGO = "分钟前";
	private static final String NOW = "刚刚";
	// 定义日期时间格式
	/** 年-月-日 小时:分钟:秒 */
	public static final String TIME_FORMAT_DEC = "yyyy-MM-dd HH:mm:ss";

	/** 年-月-日 小时:分钟 */
	public static final String TIME_FORMAT_MIN = "yyyy-MM-dd HH:mm";

	/** 月.日 小时:分钟 */
	public static final String TIME_FORMAT_MIN_NO_YEAR = "MM.dd HH:mm";

	/** 年/月/日 */
	public static final String TIME_FORMAT_DATE_NOT_TIME = "yyyy/MM/dd";

	public static String getDateString(long time)
	{
		return formatDate(time,  TIME_FORMAT_DEC);
	}
	/**
	 * Parses time with pattern src and re-renders it with pattern dsc, for example yyyy-MM-dd
	 * HH:mm text into MM.dd HH:mm. Unparsable input prints the stack trace and returns null.
	 */
	public static String formatDate(String time, String src, String dsc) {
		SimpleDateFormat simple = new SimpleDateFormat(src, Locale.CHINA);
		Date date;
		try {
			date = simple.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		simple = new SimpleDateFormat(dsc, Locale.CHINA);
		return simple.format(date);
	}

	/**
	 * 按格式输出时间，time 以秒为单位
	 */
	public static String formatDate(long time, String pattern) {
		Calendar currTime = Calendar.getInstance();
		// Multiplies by 1000 because time is in seconds and Calendar works in milliseconds; time
		// is a long, so the product does not overflow int.
		currTime.setTimeInMillis(1000 * time);
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		return format.format(currTime.getTime());
	}

	/**
	 * 计算距今的相对时间描述，times 以秒为单位
	 * 
	 * @return 字符串
	 */
	public static String formatDate(long times) {
		// Zero means "no timestamp" and yields an empty string.
		if (times == 0)
			return "";

		Calendar currTime = Calendar.getInstance();
		currTime.setTimeInMillis(System.currentTimeMillis());
		
		StringBuilder format = new StringBuilder();
		long sysTime = System.currentTimeMillis() / 1000;

		// Integer-divides the elapsed seconds from the largest unit down, with 365-day years and
		// 30-day months. For example, 7200 s gives 0 years, months and days, then 2 hours, so the
		// label is "2小时前". A future timestamp makes interTime negative, every quotient is below 1,
		// and the result is 刚刚 (just now).
		long interTime = sysTime - times;
		long time = interTime / (60 * 60 * 24 * 365);
		if (time >= 1) {
			format.append(time).append(YEARS_AGO);
		} else {
			time = interTime / (60 * 60 * 24 * 30);
			if (time >= 1) {
				format.append(time).append(MONTH_AGO);
			} else {
				time = interTime / (60 * 60 * 24);
				if (time >= 1) {
					format.append(time).append(DAY_AGO);
				} else {
					time = interTime / (60 * 60);
					if (time >= 1) {
						format.append(time).append(HOUR_AGO);
					} else {
						time = interTime / 60;
						if (time >= 1) {
							format.append(time).append(MINUTE_AGO);
						} else {
							format.append(NOW);
						}
					}
				}
			}
		}
		return format.toString();
	}
	
	/**
	 * Compares the absolute difference strictly against 60, so values exactly 60 apart are not
	 * close.
	 */
	public static boolean isCloseEnough(long time1, long time2){
		long diff = time1 - time2;
		if(diff < 0){
			diff = -diff;
		}
		
		return diff < INTERVAL_IN_SECONDS;
	}
	
	
	
	/**
	 * Returns midnight of today in the device's default time zone, as epoch seconds.
	 */
	public static long getDateNoTime() {
		Calendar cur = Calendar.getInstance();
		return getDateNoTime(cur.get(Calendar.YEAR),
				cur.get(Calendar.MONTH), cur.get(Calendar.DAY_OF_MONTH));
	}
	public static long getDateNoTime(int year, int month, int day) {
		return getDate(year, month, day, 0, 0);
	}
	
	/**
	 * month is zero-based as Calendar.MONTH expects. Out-of-range fields roll over under the
	 * default lenient Calendar, so month 12 becomes January of the next year.
	 */
	public static long getDate(int year, int month, int dayOfMounth,int hour,int min) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);//年，直接赋值
        cal.set(Calendar.MONTH, month);//月份,月份值是从0开始算起的，0代表1月
        cal.set(Calendar.DATE, dayOfMounth);//日，直接赋值
        cal.set(Calendar.MINUTE, min);//分钟，直接赋值
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);//小时
        // Zeroing milliseconds makes the division by 1000 exact, so the same inputs always give
        // the same seconds value.
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis() / 1000;
    }
}
