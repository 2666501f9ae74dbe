package util;

/**
 * General small helpers shared across the app (equality, log tags, ...).
 */
public final class ValueUtils {

	private static final String LOG_PREFIX = "hc_";
	private static final int MAX_LOG_TAG_LENGTH = 23;

	private ValueUtils() {
	}

	/** Null-safe equality. */
	public static boolean areEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The log tag for a class name: a fixed prefix, cut to the platform's 23-character limit. */
	public static String makeLogTag(String name) {
		String tag = LOG_PREFIX + name;
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}

	/**
	 * The number of calendar days a range touches, both ends included (a range within one day
	 * gives 1, the last 7 days give 7). Used for the export progress and texts.
	 */
	public static int daysBetween(long startMillis, long endMillis) {
		org.joda.time.LocalDate start = new org.joda.time.LocalDate(startMillis);
		org.joda.time.LocalDate end = new org.joda.time.LocalDate(endMillis);
		return org.joda.time.Days.daysBetween(start, end).getDays() + 1;
	}

	/** The time millisOfDay milliseconds into the day of the given time (9 * 3600000 gives 09:00). */
	public static org.joda.time.DateTime atMillisOfDay(org.joda.time.DateTime day, int millisOfDay) {
		return day.withMillisOfDay(millisOfDay);
	}

	/** Whether the device has a network connection now. */
	public static boolean isConnected(android.content.Context context) {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
