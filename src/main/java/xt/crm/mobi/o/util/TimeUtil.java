package xt.crm.mobi.o.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time and date text helpers.
 */
public class TimeUtil {

	/** 通话时长(秒) -> "1小时2分5秒" / "1分5秒" / "5秒" */
	public static String TimeAsk(int seconds) {
		// e.g. 3725 gives 1小时2分5秒. Once hours show, minutes show even when 0, so 3605 gives
		// 1小时0分5秒.
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		if (h > 0) {
			return h + "小时" + m + "分" + s + "秒";
		}
		if (m > 0) {
			return m + "分" + s + "秒";
		}
		return s + "秒";
	}

	/** 毫秒时间戳(字符串)按 pattern 格式化 */
	public static String DateFormat(String pattern, String ms) {
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(ms)));
	}

	/**
	 * Days from today to the date y-month1-d, as "今天", "N天前" or "N天后". ftype 1 (每年) takes this
	 * year's occurrence and ftype 2 (每月) this month's; mtype 1 means the stored (solar) date is
	 * kept as a lunar date, so the occurrence is the same lunar month and day in the current lunar
	 * year (or lunar month).
	 */
	public static String getBwttunDay(int y, int month1, int d, int ftype, int mtype) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar today = Calendar.getInstance();
		// Formatting and parsing again drops the time of day, so d1 is today at 00:00.
		Date d1 = sdf.parse(sdf.format(today.getTime()));
		Date d2;
		if (mtype == 1) {
			Calendar lunar = Calendar.getInstance();
			lunar.setTime(DateParse.getLunarCalendar(y + "-" + month1 + "-" + d));
			Calendar now = Calendar.getInstance();
			now.setTime(DateParse.getLunarCalendar(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE)));
			int ly = lunar.get(Calendar.YEAR), lm = lunar.get(Calendar.MONTH) + 1;
			if (ftype == 1 || ftype == 2) {
				// Both ftypes take the current lunar year. ftype 2 also takes today's lunar month
				// number, which for a leap month is the number of the month before it.
				ly = now.get(Calendar.YEAR);
			}
			if (ftype == 2) {
				lm = now.get(Calendar.MONTH) + 1;
			}
			// getSolarCalendar clamps the day to the month's length. Its null, outside the table,
			// falls back to the stored solar date.
			d2 = DateParse.getSolarCalendar(ly, lm, lunar.get(Calendar.DATE));
			if (d2 == null) {
				d2 = sdf.parse(y + "-" + month1 + "-" + d);
			}
		} else {
			if (ftype == 1) {
				y = today.get(Calendar.YEAR);
			} else if (ftype == 2) {
				y = today.get(Calendar.YEAR);
				month1 = today.get(Calendar.MONTH) + 1;
			}
			// SimpleDateFormat is lenient by default, so e.g. day 31 in a 30-day month rolls into
			// the next month.
			d2 = sdf.parse(y + "-" + month1 + "-" + d);
		}
		// Rounding absorbs 23- and 25-hour days around daylight saving changes.
		long days = Math.round((d2.getTime() - d1.getTime()) / (1000.0 * 60 * 60 * 24));
		if (days == 0) {
			return "今天";
		}
		return days < 0 ? -days + "天前" : days + "天后";
	}

	/** "yyyy-MM-dd" -> "周日".."周六"; unparsable input gives today's */
	public static String getWeek(String pTime) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one.
		return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/** 按 pattern 解析时间，返回秒；解析失败返回 0 */
	public static long getlongTime(String pattern, String time) {
		try {
			// Returns seconds, not milliseconds. A failure gives 0, the same as the epoch.
			return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 当前时间按 pattern 格式化 */
	public static String getDateFor(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
