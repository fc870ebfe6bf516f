/*
 * Static helpers that format, parse and compare dates and times. Each parse builds a fresh
 * SimpleDateFormat from a caller-given pattern. A parse failure becomes a fixed result (false, 0,
 * null or true, depending on the method) instead of an exception. The getStrDate overloads all
 * lead to getStrDate(String, Date), which fills in DATE_FORMAT_DEFAULT when no format is given,
 * and the other overloads supply the current time when no date is given.
 */
package valtania.android.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ADateTime {
	public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";// 날짜 기본 포멧

	/**
	 * Builds a 12-hour label from the 24-hour clock: 09:05 gives "(AM) 09:05", 12:30 gives "(PM)
	 * 12:30", 15:10 gives "(PM) 03:10" and 22:40 gives "(PM) 10:40"; hour 0 stays "00" under (AM).
	 */
	public static String getTime() {
		Date cDate = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
		String strTime = format.format(cDate);
		String[] cTimeArr = strTime.split(":");

		int hour = Integer.parseInt(cTimeArr[0]);

		String DN = "(AM) ";
		String strHour = cTimeArr[0];
		if (hour == 24) {
			DN = "(AM) ";
			strHour = "00";
		} else if (hour > 11) {
			DN = "(PM) ";
			// Hours 22 and 23 already give two digits after subtracting 12, so only 13 to 21 need
			// the leading zero.
			if (hour > 21)
				strHour = String.valueOf(hour - 12);
			else if (hour > 12)
				strHour = "0" + String.valueOf(hour - 12);
		} else
			DN = "(AM) ";
		return DN + strHour + ":" + cTimeArr[1];
	}

	/**
	 * Hours are not wrapped at 24, so 90061000 ms gives "25:01:01". twoDigits drops each field's
	 * sign, so -61000 ms gives "00:01:01".
	 */
	public static String convertTime(long time) {
		long seconds = time / 1000;
		long minutes = time / 60000;
		long hours = time / 3600000;
		int tts = (int) (seconds % 60);
		int ttm = (int) (minutes % 60);
		int tth = (int) (hours);

		String strTime = twoDigits(tth) + ":" + twoDigits(ttm)
				+ ":" + twoDigits(tts);
		return strTime;
	}

	// 절대값을 두 자리 문자열로 만든다.
	public static String twoDigits(int temp) {
		int k = Math.abs(temp);

		String s = String.valueOf(k);

		// Values of 100 and more keep all their digits, so 123 gives "123".
		if (k < 10) {
			s = "0" + s;
		}

		return s;
	}

	/***
	 * 날짜가 중간에 있는지 체크(현재날짜가 sDate,eDate 사이에 있는지 체크)
	 * 
	 * @param dateFormat
	 *            = yyyy-MM-dd HH:mm:ss <== DATE_FORMAT_DEFAULT
	 * @param sDate
	 *            ==> 시작일
	 * @param eDate
	 *            ==> 종료일
	 * @return
	 */
	public static boolean isContainDateTime(String dateFormat, String sDate,
			String eDate) {
		// Both bounds are inclusive and compared to the millisecond against the current time.
		// Parsing uses the default locale, and a failure to parse either date gives false.
		boolean isContain = false;

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date sd = null;
		Date ed = null;
		try {
			sd = sdf.parse(sDate);
			ed = sdf.parse(eDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		try {
			Calendar calendar = Calendar.getInstance();
			long cl = calendar.getTimeInMillis();

			calendar.setTime(sd);
			long sl = calendar.getTimeInMillis();

			calendar.setTime(ed);
			long el = calendar.getTimeInMillis();

			if (sl <= cl && cl <= el)
				isContain = true;
			else
				isContain = false;
		} catch (Exception e) {
			isContain = false;
		}
		return isContain;
	}

	/**
	 * Days are split off: 90061000 ms gives "1일 01:01:01". twoDigits drops each field's sign, so a
	 * negative input gets a single "-" in front, days included: -25 hours give "-1일 01:00:00".
	 */
	public static String convertDate(long runDate) {
		long seconds = runDate / 1000;
		long minutes = runDate / 60000;
		long hours = runDate / 3600000;

		int tts = (int) (seconds % 60);
		int ttm = (int) (minutes % 60);
		int tth = (int) (hours % 24);
		int ttd = (int) (hours / 24);

		String strTime = twoDigits(tth) + ":" + twoDigits(ttm)
				+ ":" + twoDigits(tts);

		if (ttd != 0) {
			strTime = String.valueOf(ttd) + "일 " + strTime;
		}
		if (runDate < 0) {
			strTime = strTime.replace("-", "");
			strTime = "-" + strTime;
		}
		return strTime;
	}

	/**
	 * Returns the time elapsed since sDate as a Date whose epoch milliseconds equal that duration;
	 * a start two hours ago gives new Date(7200000). A future start gives a negative value, and an
	 * unparsable one gives null.
	 */
	public static Date runDate(String dateFormat, String sDate) {
		Date runDate = null;

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date sd = null;
		try {
			sd = sdf.parse(sDate);
		} catch (ParseException e) {
			return runDate;
		}

		Date cd = new Date(System.currentTimeMillis());

		long duration = cd.getTime() - sd.getTime();
		runDate = new Date(duration);

		return runDate;
	}

	public static int isCompare(String sDate, String eDate) {
		return isCompare(DATE_FORMAT_DEFAULT, sDate, eDate);
	}

	/**
	 * Gives 1 when eDate is later than sDate and -1 when it is earlier. It gives 0 when they are
	 * equal or when either fails to parse, so 0 alone does not tell a match from bad input.
	 */
	public static int isCompare(String dateFormat, String sDate, String eDate) {
		int temp = 0;

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date sd = null;
		Date ed = null;
		try {
			sd = sdf.parse(sDate);
			ed = sdf.parse(eDate);
		} catch (ParseException e) {
			return temp;
		}

		long duration = ed.getTime() - sd.getTime();
		if (duration > 0)
			temp = 1;
		else if (duration < 0)
			temp = -1;

		return temp;
	}

	public static long getLongAtDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.getTimeInMillis();
	}

	/**
	 * An empty format falls back to DATE_FORMAT_DEFAULT; formatting uses the default locale.
	 */
	public static String getStrDate(String strFormat, Date date) {		
		if (AString.isEmpty(strFormat))
			strFormat = DATE_FORMAT_DEFAULT;
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.getDefault());		
		return sdf.format(date);
	}

	public static String getStrDate(String strFormat, long milliseconds) {
		Date date = new Date(milliseconds);
		return getStrDate(strFormat, date);
	}

	/**
	 * Gives null when either string is empty or the text does not parse.
	 */
	public static Date getDate(String strFormat, String strDate) {
		Date date = null;
		if (!AString.isEmpty(strFormat) && !AString.isEmpty(strDate)) {
			try {
				SimpleDateFormat sf = new SimpleDateFormat(strFormat);
				date = sf.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;

	}

	public static String getStrDate(String strFormat) {
		return getStrDate(strFormat, System.currentTimeMillis());
	}

	public static String getStrDate(Date date) {
		return getStrDate(DATE_FORMAT_DEFAULT, date);
	}

	public static String getStrDate(long milliseconds) {
		return getStrDate(DATE_FORMAT_DEFAULT, milliseconds);
	}

	public static String getStrDate() {
		return getStrDate(DATE_FORMAT_DEFAULT, System.currentTimeMillis());
	}

	// 현재시간과 비교 한다.
	public static boolean isEqualsOfCurrentTime(String strTime, String divider,
			boolean isBig) {
		boolean is = false;
		Calendar dc = Calendar.getInstance();
		int h = dc.get(Calendar.HOUR_OF_DAY);
		int m = dc.get(Calendar.MINUTE);

		// divider is a regular expression for split, and only the current hour and minute are
		// compared. With "13:30" and ":", isBig true holds from 13:30 on and isBig false holds
		// until 13:29, so the two never agree.
		String[] time = strTime.split(divider);
		int sh = AString.parseInt(time[0]);
		int sm = AString.parseInt(time[1]);

		if (isBig) {
			if (h > sh)
				is = true;
			else if (h == sh)
				if (m >= sm)
					is = true;
		} else {
			if (h < sh)
				is = true;
			else if (h == sh)
				if (m < sm)
					is = true;
		}
		return is;
	}

	// 비교 날짜 [오늘이 기간안에 있는가?]
	public static boolean isContainDate(String dateFormat, String startDt,
			String endDt) {
		// Compares calendar days only, with both ends inclusive. If the start fails to parse, the
		// end is never parsed and the result is true; if only the end fails, only the start is
		// checked.
		boolean isContain = true;

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date sd = null;
		Date ed = null;
		try {
			sd = sdf.parse(startDt);
			ed = sdf.parse(endDt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (sd == null && ed == null)
			return isContain;

		try {
			Calendar nowDate = Calendar.getInstance();
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();

			if (sd != null) {
				startDate.setTime(sd);
				if (nowDate.get(Calendar.YEAR) < startDate.get(Calendar.YEAR))
					isContain = false;
				else if (nowDate.get(Calendar.YEAR) == startDate
						.get(Calendar.YEAR)) {
					if (nowDate.get(Calendar.MONTH) < startDate
							.get(Calendar.MONTH))
						isContain = false;
					else if (nowDate.get(Calendar.MONTH) == startDate
							.get(Calendar.MONTH)) {
						if (nowDate.get(Calendar.DAY_OF_MONTH) < startDate
								.get(Calendar.DAY_OF_MONTH))
							isContain = false;
					}
				}
			}
			if (isContain == false || ed == null)
				return isContain;

			endDate.setTime(ed);
			if (nowDate.get(Calendar.YEAR) > endDate.get(Calendar.YEAR))
				isContain = false;
			else if (nowDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)) {
				if (nowDate.get(Calendar.MONTH) > endDate.get(Calendar.MONTH))
					isContain = false;
				else if (nowDate.get(Calendar.MONTH) == endDate
						.get(Calendar.MONTH)) {
					if (nowDate.get(Calendar.DAY_OF_MONTH) > endDate
							.get(Calendar.DAY_OF_MONTH))
						isContain = false;
				}
			}
			if (isContain == false || sd == null)
				return isContain;

			// Even when today lies within both bounds, an end day before the start day gives
			// false.
			if (endDate.get(Calendar.YEAR) < startDate.get(Calendar.YEAR))
				isContain = false;
			else if (endDate.get(Calendar.YEAR) == startDate.get(Calendar.YEAR)) {
				if (endDate.get(Calendar.MONTH) < startDate.get(Calendar.MONTH))
					isContain = false;
				else if (endDate.get(Calendar.MONTH) == startDate
						.get(Calendar.MONTH)) {
					if (endDate.get(Calendar.DAY_OF_MONTH) < startDate
							.get(Calendar.DAY_OF_MONTH))
						isContain = false;
				}
			}
		} catch (Exception e) {
			isContain = false;
		}
		return isContain;
	}

	/**
	 * Adds the offsets to the current time in the order year, month, day, hour, minute, second.
	 * Calendar.add clamps the day after the month step, so from January 31, one month plus one day
	 * lands on March 1.
	 */
	public static Date getDateByPlusYmd(int y, int m, int d, int h, int mm,
			int s) {
		Calendar temp = Calendar.getInstance();
		temp.add(Calendar.YEAR, y);
		temp.add(Calendar.MONTH, m);
		temp.add(Calendar.DATE, d);
		temp.add(Calendar.HOUR_OF_DAY, h);
		temp.add(Calendar.MINUTE, mm);
		temp.add(Calendar.SECOND, s);

		return temp.getTime();
	}
}
