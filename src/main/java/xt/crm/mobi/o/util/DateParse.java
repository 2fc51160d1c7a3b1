package xt.crm.mobi.o.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 阴历阳历转换 (lunar <-> solar), lunar years 1900-2100, i.e. solar 1900-01-31 to 2101-01-28.
 *
 * LUNAR_INFO holds one entry per lunar year from 1900: bit i (i = 0..12) is set when the i-th month
 * of the year, counted in order with the leap month in its place, has 30 days (else 29); bits
 * 16..19 give the month that is followed by a leap month (0: no leap month). Lunar 1900-01-01 is
 * solar 1900-01-31.
 *
 * The table was computed with the calendar rules: a month starts on the day (China time: UTC+8
 * from 1929, Beijing local mean time UTC+7:45:40 before) holding the new moon (Meeus ch. 49 with
 * the planetary terms); the winter solstice always falls in month 11; when 13 new moons start
 * between two months 11, the first month after the first of them without a principal term
 * (solar longitude a multiple of 30 degrees, truncated VSOP87 with nutation and aberration; TT to
 * UT with the Espenak-Meeus delta T) is the leap month and takes the previous month's number.
 */
public class DateParse {

	private static final int[] LUNAR_INFO = {
		0x816d2,0x00752,0x00ea5,0x5164a,0x0064b,0x00a9b,0x4155a,0x0056a,0x00b59,0x21752,
		0x00752,0x61b25,0x00b25,0x00a4b,0x514ab,0x002ad,0x0056b,0x20b69,0x00da9,0x71d92,
		0x00e92,0x00d25,0x51a4d,0x00a56,0x002b6,0x415b5,0x006d4,0x00ea9,0x21e92,0x00e92,
		0x60d26,0x0052b,0x00a57,0x512b6,0x00b5a,0x006d4,0x30ec9,0x00749,0x71693,0x00a93,
		0x0052b,0x60a5b,0x00aad,0x0056a,0x41b55,0x00ba4,0x00b49,0x21a93,0x00a95,0x7152d,
		0x00536,0x00aad,0x515aa,0x005b2,0x00da5,0x31d4a,0x00d4a,0x80a95,0x00a97,0x00556,
		0x60ab5,0x00ad5,0x006d2,0x40ea5,0x00ea5,0x0064a,0x30c97,0x00a9b,0x7155a,0x0056a,
		0x00b69,0x51752,0x00b52,0x00b25,0x4164b,0x00a4b,0x814ab,0x002ad,0x0056d,0x60b69,
		0x00da9,0x00d92,0x41d25,0x00d25,0xa1a4d,0x00a56,0x002b6,0x605b5,0x006d5,0x00ea9,
		0x51e92,0x00e92,0x00d26,0x30a56,0x00a57,0x814d6,0x0035a,0x006d5,0x516c9,0x00749,
		0x00693,0x4152b,0x0052b,0x00a5b,0x2155a,0x0056a,0x71b55,0x00ba4,0x00b49,0x51a93,
		0x00a95,0x0052d,0x40aad,0x00ab5,0x915aa,0x005d2,0x00da5,0x61d4a,0x00d4a,0x00c95,
		0x4152e,0x00556,0x00ab5,0x215b2,0x006d2,0x60ea5,0x00725,0x0064b,0x50c97,0x00cab,
		0x0055a,0x30ad6,0x00b69,0xb1752,0x00b52,0x00b25,0x61a4b,0x00a4b,0x004ab,0x5055b,
		0x005ad,0x00b6a,0x21b52,0x00d92,0x71d25,0x00d25,0x00a55,0x514ad,0x004b6,0x005b5,
		0x30daa,0x00ec9,0x81e92,0x00e92,0x00d26,0x60a56,0x00a57,0x00556,0x406d5,0x00755,
		0x00749,0x30e93,0x00693,0x7152b,0x0052b,0x00a5b,0x5155a,0x0056a,0x00b65,0x4174a,
		0x00b4a,0x81a95,0x00a95,0x0052d,0x60aad,0x00ab5,0x005aa,0x40ba5,0x00da5,0x00d4a,
		0x31c95,0x00c96,0x7194e,0x00556,0x00ab5,0x515b2,0x006d2,0x00ea5,0x40e4a,0x0068b,
		0x80c97,0x004ab,0x0055b,0x60ad6,0x00b6a,0x00752,0x41725,0x00b45,0x00a8b,0x2149b,
		0x004ab
	};

	private static final String[] NUM = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	/** 阴历 1900-01-01 的儒略日数 (阳历 1900-01-31) */
	private static final long BASE_JDN = jdn(1900, 1, 31);

	/** Julian day number of a Gregorian date, month 1-based */
	private static long jdn(int y, int m, int d) {
		// January and February count as months 10 and 11 of the previous year, so the leap day
		// falls at the end. e.g. jdn(1900, 1, 31): a=1, yy=6699, mm=10, giving 2415051.
		int a = (14 - m) / 12;
		long yy = y + 4800 - a;
		int mm = m + 12 * a - 3;
		return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
	}

	private static int leapMonth(int ly) {
		// Bits 16 and up give the month the leap month follows; 0 means there is none.
		return LUNAR_INFO[ly - 1900] >> 16;
	}

	private static int monthCount(int ly) {
		return leapMonth(ly) > 0 ? 13 : 12;
	}

	/** days of the i-th month (0-based, leap month counted in its place) */
	private static int monthDays(int ly, int i) {
		return ((LUNAR_INFO[ly - 1900] >> i) & 1) == 1 ? 30 : 29;
	}

	private static int yearDays(int ly) {
		int n = 0;
		for (int i = 0; i < monthCount(ly); i++) {
			n += monthDays(ly, i);
		}
		return n;
	}

	/**
	 * 阳历转阴历: "y-M-d" (month 1-based) gives a Date whose YEAR, MONTH and DATE fields hold the
	 * lunar year, month (a leap month has the number of the month before it) and day. A Date
	 * cannot hold the 29th/30th of a lunar second month where February is shorter; such a day
	 * rolls over into the next Calendar month. A date outside the table comes back unchanged.
	 */
	public static Date getLunarCalendar(String date) {
		String[] p = date.trim().split("-");
		int y = Integer.parseInt(p[0].trim());
		int m = Integer.parseInt(p[1].trim());
		int d = Integer.parseInt(p[2].trim());
		Calendar c = Calendar.getInstance();
		c.clear();
		long offset = jdn(y, m, d) - BASE_JDN;
		int ly = 1900;
		// Whole lunar years are taken off the day offset. A date before 1900-01-31 keeps a
		// negative offset, and one past lunar 2100 ends with ly 2101.
		while (offset >= 0 && ly <= 2100 && offset >= yearDays(ly)) {
			offset -= yearDays(ly);
			ly++;
		}
		// Outside the table the solar date itself comes back.
		if (offset < 0 || ly > 2100) {
			c.set(y, m - 1, d);
			return c.getTime();
		}
		int leap = leapMonth(ly);
		int i = 0;
		// offset is below yearDays(ly) here, so i stays within the year's months.
		while (offset >= monthDays(ly, i)) {
			offset -= monthDays(ly, i);
			i++;
		}
		// With a leap month after month 4, indexes 0-3 are months 1-4, index 4 (the leap month) is
		// also 4, and index 5 is month 5.
		int lm = (leap > 0 && i >= leap) ? i : i + 1;
		// Calendar is lenient by default, so a lunar day beyond the solar month's length rolls
		// over.
		c.set(ly, lm - 1, (int) offset + 1);
		return c.getTime();
	}

	/**
	 * 阴历转阳历: lunar year ly, month lm (1-based, the ordinary month, not the leap one) and day
	 * ld give the solar date; a day past the end of that lunar month falls on its last day. Null
	 * outside the table.
	 */
	public static Date getSolarCalendar(int ly, int lm, int ld) {
		if (ly < 1900 || ly > 2100 || lm < 1 || lm > 12) {
			return null;
		}
		long n = BASE_JDN;
		for (int y = 1900; y < ly; y++) {
			n += yearDays(y);
		}
		int leap = leapMonth(ly);
		// The ordinary month sits at index lm-1 before the leap month and at index lm after it.
		// With leap 4, lm 5 takes index 5 and skips the leap index 4.
		int i = (leap > 0 && lm > leap) ? lm : lm - 1;
		for (int k = 0; k < i; k++) {
			n += monthDays(ly, k);
		}
		// Days past the month's end are clamped to its last day.
		n += Math.min(ld, monthDays(ly, i)) - 1;
		// Julian day number back to a Gregorian date
		long a = n + 32044, b = (4 * a + 3) / 146097, cc = a - 146097 * b / 4;
		long dd = (4 * cc + 3) / 1461, e = cc - 1461 * dd / 4, mm = (5 * e + 2) / 153;
		int day = (int) (e - (153 * mm + 2) / 5 + 1);
		int mon = (int) (mm + 3 - 12 * (mm / 10));
		int year = (int) (100 * b + dd - 4800 + mm / 10);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, mon - 1, day);
		return c.getTime();
	}

	/** 数字转中文: 1-9 一..九, 0 and 10 十 */
	public static String getdate(int n) {
		// Out of range gives the empty string; 0 and 10 both map to 十.
		return (n >= 0 && n <= 10) ? NUM[n] : "";
	}
}
