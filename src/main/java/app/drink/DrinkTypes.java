/*
 * Converts between the one-based int values that stand for enum constants and their zero-based
 * ordinals, which serve as array indexes and database codes. Every single-value converter goes
 * through ordinal and so shares its rejection of 0, while fromIndex and values build values back
 * from indexes. The class keeps no state.
 */
package app.drink;

/**
 * Helpers for the app's int-valued enums (theme, widget page, reminder type, screen/section ids
 * ...): a value is its ordinal plus one, so 0 never stands for a constant.
 */
public final class DrinkTypes {

	/** The first view-flipper page (index 0). */
	public static final int DEFAULT_PAGE = 1;

	private DrinkTypes() {
	}

	/** The zero-based ordinal of a value; 0 (no value) throws. */
	public static int ordinal(int value) {
		// throw null raises a NullPointerException, so an unset value fails here instead of
		// yielding -1.
		if (value == 0) {
			throw null;
		}
		return value - 1;
	}

	public static int ordinalOf(int value) {
		return ordinal(value);
	}

	public static int toIndex(int value) {
		return ordinal(value);
	}

	/** The index 0..3 of a day's success level value 1..4 (GoalCalculator.drinkType). */
	public static int getLevelIndex(int value) {
		return ordinal(value);
	}

	/** The view-flipper page type (0 pie, 1 cup sizes, 2 drink logs) of a stored page value 1..3. */
	public static int getPageType(int page) {
		return ordinal(page);
	}

	/** The kind of a goal's source value 1..3 (0 custom, 1 predefined, 2 calculated; the goal calculator's finish page). */
	public static int pageSourceType(int value) {
		return ordinal(value);
	}

	/** The value whose ordinal is index. */
	public static int fromIndex(int index) {
		// Inverse of ordinal: index 2 gives 3, and fromIndex(ordinal(v)) returns v for every v
		// except 0.
		return index + 1;
	}

	/** All values of an enum with count constants, in order: 1..count. */
	public static int[] values(int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			// Count 3 gives {1, 2, 3}; count 0 gives an empty array, and a negative count fails at
			// the array creation.
			values[i] = i + 1;
		}
		return values;
	}

	/** All values of an enum with count constants (the status codes stored in the database are their ordinals). */
	public static int[] getTypes(int count) {
		return values(count);
	}

	/** The code a value is stored under in the database: its ordinal (0 for the first constant). */
	public static int getAmount(int value) {
		return ordinal(value);
	}

	/** The code a value is stored under in the database (a friend entry's status under frnds): its ordinal. */
	public static int getValueOf(int value) {
		return ordinal(value);
	}
}
