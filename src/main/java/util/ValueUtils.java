/*
 * Stateless static helpers: value cleanup for database entities, date arithmetic with Joda-Time in
 * the default zone, log tags, drawing and bitmap helpers, and device checks. Only getDeviceId
 * touches shared state. It reads and writes the install id in AppPreferences.instance, and it is
 * synchronized so that two first calls cannot create two ids.
 */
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

	/** The part of an analytics screen name that names a product: "_" and its SKU. */
	public static String toScreenSuffix(String skuId) {
		return "_" + skuId;
	}

	/** The log tag for a class name: a fixed prefix, cut to the platform's 23-character limit. */
	public static String makeLogTag(String name) {
		String tag = LOG_PREFIX + name;
		// A 20-character name plus "hc_" gives exactly 23 and is kept whole; a longer name is cut
		// at 23.
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}

	/**
	 * The number of calendar days a range touches, both ends included (a range within one day
	 * gives 1, the last 7 days give 7). Used for the export progress and texts.
	 */
	public static int daysBetween(long startMillis, long endMillis) {
		// LocalDate drops the time of day in the default zone. Two times on the same date give 1,
		// and 23:59 to 00:01 of the next day gives 2.
		org.joda.time.LocalDate start = new org.joda.time.LocalDate(startMillis);
		org.joda.time.LocalDate end = new org.joda.time.LocalDate(endMillis);
		// A start after the end gives 0 or less: one day backwards is -1 + 1 = 0.
		return org.joda.time.Days.daysBetween(start, end).getDays() + 1;
	}

	/** A string with text, or null for null and "" (the entities store no empty strings). */
	public static String sanitizeString(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	/** An amount, or null where it is missing: null, or -1, the entities' mark for "not set". */
	public static Long sanitizeLong(Long value) {
		// The order of the || keeps null from being unboxed in the -1 comparison.
		return value == null || value == -1L ? null : value;
	}

	/** The stored number as it is (colours may be negative); null stays null. */
	public static Integer sanitizeInteger(Integer value) {
		// Unlike cleanInteger, -1 is kept here, because as an ARGB colour it is opaque white.
		return value;
	}

	/** A cup type id, or null where it is missing: null, or -1, the entities' mark for "not set". */
	public static Integer cleanInteger(Integer value) {
		return value == null || value == -1 ? null : value;
	}

	/** The amount with a hydration factor in percent applied (100 leaves it as it is), rounded. */
	public static long applyFactor(int factorPercent, long amount) {
		// Dividing by 100.0 keeps the arithmetic in double. For example, 80 on 500000000 gives
		// 400000000, and -50 gives -250000000.
		return factorPercent == 100 ? amount : Math.round(amount * (factorPercent / 100.0));
	}

	/** The time millisOfDay milliseconds into the day of the given time (9 * 3600000 gives 09:00). */
	public static org.joda.time.DateTime atMillisOfDay(org.joda.time.DateTime day, int millisOfDay) {
		// 24:00 (an end of the reminder window at midnight) and later are past the last
		// millisecond of the day: they count from the next day's start.
		if (millisOfDay >= 86400000) {
			// For example, 25 hours (90000000) gives 01:00 of the following day. withMillisOfDay
			// only accepts values below a full day.
			return day.withTimeAtStartOfDay().plusDays(1).plusMillis(millisOfDay - 86400000);
		}
		return day.withMillisOfDay(millisOfDay);
	}

	/** The position within [min, max] as a fraction from 0 to 1 (clamped). */
	public static float normalize(float value, float min, float max) {
		// An empty range would divide by zero, so it maps to 0.
		if (max == min) {
			return 0.0f;
		}
		float fraction = (value - min) / (max - min);
		// Values outside the range are clamped: 15 in [0, 10] gives 1 and -5 gives 0.
		return Math.max(0.0f, Math.min(1.0f, fraction));
	}

	/** The text of one Unicode code point (used for emoji in messages). */
	public static String codePointToString(int codePoint) {
		// Code points above U+FFFF come out as a surrogate pair, so most emoji are two chars long.
		return new String(Character.toChars(codePoint));
	}

	/** The first element, or null when there is none. */
	public static <T> T firstOrNull(Iterable<T> items) {
		if (items == null) {
			return null;
		}
		java.util.Iterator<T> iterator = items.iterator();
		// Only the first element is read; an empty iterable gives null.
		return iterator.hasNext() ? iterator.next() : null;
	}

	/** The start of the day (local time zone) of the given time, in milliseconds. */
	public static long startOfDay(long millis) {
		// withTimeAtStartOfDay gives the first valid instant of the day, even when a
		// daylight-saving change skips midnight.
		return new org.joda.time.DateTime(millis).withTimeAtStartOfDay().getMillis();
	}

	/** Hides the soft keyboard that was opened for the given view. */
	public static void hideKeyboard(android.view.View view) {
		if (view == null) {
			return;
		}
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
				view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** A bitmap of the drawable at its intrinsic size (at least 1x1). */
	public static android.graphics.Bitmap toBitmap(android.graphics.drawable.Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable that has a bitmap returns that same bitmap rather than a new one.
		if (drawable instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null) {
			return ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1. Taking at least 1 keeps createBitmap from
		// getting a zero or negative size.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		// The bounds are set to the whole bitmap so the drawable fills it at full size.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * A bitmap that can be sent to a home-screen widget: hardware bitmaps cannot be parcelled into
	 * RemoteViews, so they are copied into a software ARGB_8888 bitmap.
	 */
	public static android.graphics.Bitmap toWidgetBitmap(android.graphics.Bitmap bitmap) {
		// The SDK check comes first because Config.HARDWARE only exists from API 26.
		if (bitmap != null && android.os.Build.VERSION.SDK_INT >= 26
				&& bitmap.getConfig() == android.graphics.Bitmap.Config.HARDWARE) {
			return bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, false);
		}
		return bitmap;
	}

	/** Draws a filled circle centred on the oval of the rectangle at the given angle (degrees, as for drawArc). */
	public static void drawCircleOnArc(android.graphics.Canvas canvas, android.graphics.RectF oval, float angle, float radius, android.graphics.Paint paint) {
		double radians = Math.toRadians(angle);
		// Point on the oval's edge: angle 0 is the right end and 90 is the bottom, because y grows
		// downward, as in drawArc.
		float x = (float) (oval.centerX() + oval.width() / 2.0f * Math.cos(radians));
		float y = (float) (oval.centerY() + oval.height() / 2.0f * Math.sin(radians));
		canvas.drawCircle(x, y, radius, paint);
	}

	/** Whether the device is a tablet: a large or extra-large screen (tablet layouts, banner placement). */
	public static boolean isTablet(android.content.Context context) {
		if (context == null) {
			return false;
		}
		// The mask keeps only the size bits of screenLayout. LARGE and XLARGE are the values at or
		// above LARGE.
		int size = context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Whether the two-pane tablet layout is in use: a tablet in landscape orientation. */
	public static boolean isTabletMode(android.content.Context context) {
		return isTablet(context) && context.getResources().getConfiguration().orientation
				== android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Whether a network connection with internet access is available. */
	public static boolean isOnline(android.content.Context context) {
		if (context == null) {
			return false;
		}
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
				context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// With no active network the capabilities are null and the result is false.
		android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
		return caps != null && caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	/** Whether the uri (a ringtone path, for example) names something that can be opened. */
	public static boolean canOpenUri(android.content.Context context, String uri) {
		if (context == null || uri == null || uri.isEmpty()) {
			return false;
		}
		// try-with-resources closes the descriptor again, so only whether it can be opened is
		// tested. Any exception, such as a missing file or a denied permission, gives false.
		try (android.content.res.AssetFileDescriptor fd = context.getContentResolver()
				.openAssetFileDescriptor(android.net.Uri.parse(uri), "r")) {
			return fd != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The app's version name, the one the user agent carries (HydroCoachUtils.versionName). */
	public static String appVersion() {
		return "5.0.25";
	}

	/**
	 * The app's own install id (shown in the support line of the about screen): a random id made on
	 * first use and kept in the app's preferences; null while the preferences are not set up yet.
	 */
	public static synchronized String getDeviceId() {
		app.prefs2.AppPreferences preferences = app.prefs2.AppPreferences.instance;
		if (preferences == null) {
			return null;
		}
		// Once created, the id is read back on every later call.
		String id = preferences.prefs.getString("installId", null);
		if (id == null) {
			id = java.util.UUID.randomUUID().toString();
			// apply updates the in-memory preferences at once and writes to disk in the
			// background.
			preferences.prefs.edit().putString("installId", id).apply();
		}
		return id;
	}

	/** A settings category title as the connections screen shows it: the text itself, "" for none. */
	public static String formatTitle(String title) {
		// Mapping null to "" lets the result go straight into a text view.
		return title == null ? "" : title;
	}
}
