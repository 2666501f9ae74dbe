/*
 * A static helper with a single varargs join, built on one StringBuilder; the private constructor
 * keeps it from being instantiated.
 */
package app.text;

/**
 * String joining as BrateVelProvider builds its settings keys (&lt;partner id&gt;_&lt;readable
 * transaction type&gt;_enabled).
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** The parts joined in order; a null part joins as "null", as string concatenation does. */
    public static String concat(String... parts) {
        // An empty parts array gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
