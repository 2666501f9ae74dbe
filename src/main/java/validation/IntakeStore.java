/*
 * Holds a text field and its two messages, all set by the caller through public fields, and turns
 * an entered name into an error shown on that field. isValidName is the static rule and can be
 * used without an instance. validate returns true only when no error was set.
 */
package validation;

import android.text.TextUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

/**
 * Checks a public (team) name typed into inputLayout and shows the outcome there: an empty name
 * gets emptyMessage, a name that is too short, too long or has other characters than letters,
 * digits, spaces, dots, dashes and underscores gets invalidMessage, a valid name clears the error.
 * The name is trimmed first.
 */
public final class IntakeStore {

    public static final int MIN_LENGTH = 3;
    public static final int MAX_LENGTH = 20;
    /**
     * Letters and digits of any script are allowed, plus space, dot, underscore and dash. The dash
     * comes last in the class so it is taken literally.
     */
    private static final Pattern ALLOWED = Pattern.compile("[\\p{L}\\p{N} ._-]+");

    public TextInputLayout inputLayout;
    public String emptyMessage;
    public String invalidMessage;
    /** Whether the screen uses the dark theme (the caller picks the error text style with it). */
    public boolean darkTheme;

    public static boolean isValidName(CharSequence input) {
        String name = input == null ? "" : input.toString().trim();
        // Length is counted in UTF-16 chars after trimming: "ab " has length 2 and fails, while
        // "Team 42" passes.
        return name.length() >= MIN_LENGTH && name.length() <= MAX_LENGTH && ALLOWED.matcher(name).matches();
    }

    public final boolean validate(CharSequence input) {
        String name = input == null ? "" : input.toString().trim();
        String error = null;
        // An empty name gets its own message before the shape check, even though isValidName would
        // also reject it.
        if (TextUtils.isEmpty(name)) {
            error = emptyMessage;
        } else if (!isValidName(name)) {
            error = invalidMessage;
        }
        // Without a layout only the result is returned.
        if (inputLayout != null) {
            inputLayout.setError(error);
            // Disabling the error area when there is no error keeps the field from reserving space
            // for an empty message.
            inputLayout.setErrorEnabled(error != null);
        }
        return error == null;
    }
}
