package app.codec;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class CalendarUtil {

	private static final int unset;
	private static final byte[] emptyBytes;

	static {
		unset = -1;
		emptyBytes = new byte[0];
	}

	/**
	 * 获取指定的时间戳
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月（1~12）
	 * @param day
	 *            日
	 * @param hour
	 *            时（24时制）
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 * @return
	 */
	public static final long toTimestamp(int year, int month, int day,
			int hour, int minute, int second) {
		Calendar cal = new GregorianCalendar();
		// The milliseconds are cleared first, because set(y,m,d,h,m,s) leaves the current time's
		// milliseconds in place, which would make the results differ from call to call.
		cal.set(Calendar.MILLISECOND, 0);
		// Calendar months start at 0, so the 1 to 12 month is shifted down. The result uses the
		// default time zone.
		cal.set(year, month - 1, day, hour, minute, second);
		return cal.getTime().getTime();
	}

	public static final int getUnset() {
		return unset;
	}

	/**
	 * The same shared array is handed to every caller; its length is 0, so it cannot be changed.
	 */
	public static final byte[] getEmptyBytes() {
		return emptyBytes;
	}

}
