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

	/** A string with text, or null for null and "" (the entities store no empty strings). */
	public static String sanitizeString(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	/** Same as {@link #sanitizeString(String)} (the name IntakeEntry uses). */
	public static String normalize(String value) {
		return sanitizeString(value);
	}

	/** Same as {@link #sanitizeString(String)} (the name ReminderSettings uses). */
	public static String cleanString(String value) {
		return sanitizeString(value);
	}

	/** An amount, or null where it is missing: null, or -1, the entities' mark for "not set". */
	public static Long sanitizeLong(Long value) {
		return value == null || value == -1L ? null : value;
	}

	/** The stored number as it is (colours may be negative); null stays null. */
	public static Integer sanitizeInteger(Integer value) {
		return value;
	}

	/** A cup type id, or null where it is missing: null, or -1, the entities' mark for "not set". */
	public static Integer cleanInteger(Integer value) {
		return value == null || value == -1 ? null : value;
	}

	/** The amount with a hydration factor in percent applied (100 leaves it as it is), rounded. */
	public static long applyFactor(int factorPercent, long amount) {
		return factorPercent == 100 ? amount : Math.round(amount * (factorPercent / 100.0));
	}

	/** A large or extra-large screen (tablet layouts, banner placement). */
	public static boolean isLargeScreen(android.content.Context context) {
		int size = context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The time millisOfDay milliseconds into the day of the given time (9 * 3600000 gives 09:00). */
	public static org.joda.time.DateTime atMillisOfDay(org.joda.time.DateTime day, int millisOfDay) {
		return day.withMillisOfDay(millisOfDay);
	}

	/** The day's start plus the millis of the day (an end of 24:00 gives the next midnight). */
	public static org.joda.time.DateTime withMillisOfDay(org.joda.time.DateTime day, int millisOfDay) {
		return day.withTimeAtStartOfDay().plusMillis(millisOfDay);
	}
}
