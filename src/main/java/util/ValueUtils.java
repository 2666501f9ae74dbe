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
}
