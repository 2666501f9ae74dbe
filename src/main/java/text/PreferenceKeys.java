/*
 * A static-only helper: concat appends each part to one StringBuilder in argument order.
 */
package text;

/**
 * Builds settings keys and other strings from their parts (a partner's unique id, its transaction
 * type, the setting's suffix): the parts joined in order, null written as "null".
 */
public final class PreferenceKeys {

    private PreferenceKeys() {
    }

    /**
     * No separator is inserted, so the parts "ab" and "c" give "abc". With no parts the result is
     * an empty string.
     */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
