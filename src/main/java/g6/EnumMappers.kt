/*
 * Maps small ordinal integers to codes and names and back, one when expression per mapping.
 * Forward mappers switch on the ordinal itself or on what DrinkTypes.ordinal returns for it. Each
 * value lookup inverts a forward mapper by scanning DrinkTypes.values and returning the first
 * ordinal whose code matches, or else a fallback constant declared at the bottom. The other
 * helpers fill a Bundle or a SparseArray, or chain StringBuilder appends. No state is kept, so
 * calls may come in any order.
 */
package g6

import android.os.Bundle
import android.util.SparseArray
import app.drink.DrinkTypes
import java.util.Collections
import kotlin.jvm.internal.Intrinsics

object EnumMappers {

    /**
     * Ordinals 1 to 14 give multiples of ten, except that after 4 gives 40, 5 gives 41, so a code
     * is not simply ordinal times ten. 15 gives -1, and any other value, 0 included, throws
     * NullPointerException.
     */
    @JvmStatic fun toEventCode(ordinal: Int): Int = when (ordinal) {
        1 -> 10; 2 -> 20; 3 -> 30; 4 -> 40; 5 -> 41; 6 -> 50; 7 -> 60
        8 -> 70; 9 -> 80; 10 -> 90; 11 -> 100; 12 -> 110; 13 -> 120
        14 -> 130; 15 -> -1
        else -> throw NullPointerException()
    }

    /**
     * Ordinals 1 to 14 give the ordinal minus one, so 5 gives 4. 15 gives -1 and anything else
     * throws. toOperationValue scans this mapping backward.
     */
    @JvmStatic fun toOperationIndex(ordinal: Int): Int = when (ordinal) {
        1 -> 0; 2 -> 1; 3 -> 2; 4 -> 3; 5 -> 4; 6 -> 5
        7 -> 6; 8 -> 7; 9 -> 8; 10 -> 9; 11 -> 10; 12 -> 11
        13 -> 12; 14 -> 13; 15 -> -1
        else -> throw NullPointerException()
    }

    /**
     * Switches on what DrinkTypes.ordinal returns for the argument, not on the argument itself.
     * Results 0 to 35 name a screen, and any other result gives "empty".
     */
    @JvmStatic fun screenName(ordinal: Int): String = when (DrinkTypes.ordinal(ordinal)) {
        0 -> "notification"
        1 -> "reengage_notification"
        2 -> "perma_notification"
        3 -> "data_export_notification"
        4 -> "bar_widget"
        5 -> "pie_widget"
        6 -> "pro_pie_widget"
        7 -> "one_cup_widget"
        8 -> "view_flipper_widget"
        9 -> "drink_reminder_popup"
        10 -> "samsung_health"
        11 -> "goal_calculator"
        12 -> "quick_goal"
        13 -> "intro"
        14 -> "initial_sync"
        15 -> "intake"
        16 -> "cup"
        17 -> "cups"
        18 -> "diary"
        19 -> "diary_target"
        20 -> "diary_target_weather"
        21 -> "diary_pie"
        22 -> "diary_drinks"
        23 -> "nav"
        24 -> "settings"
        25 -> "statistic_dashboard"
        26 -> "statistic_week"
        27 -> "statistic_month"
        28 -> "statistic_year"
        29 -> "shortcut_app_static"
        30 -> "shortcut_app_dynamic"
        31 -> "shortcut_pinned"
        32 -> "pro"
        33 -> "pro_discount"
        34 -> "delete_data"
        35 -> "achievements"
        else -> "empty"
    }

    /**
     * Same lookup as screenName, but an unmatched result returns the caller's imageState, so the
     * caller chooses the fallback.
     */
    @JvmStatic fun sectionName(ordinal: Int, imageState: String): String =
        when (DrinkTypes.ordinal(ordinal)) {
            0 -> "header"
            1 -> "diary"
            2 -> "statistic"
            3 -> "achievement"
            4 -> "team"
            5 -> "no_ads"
            6 -> "pro"
            7 -> "separator"
            8 -> "settings"
            9 -> "feedback"
            10 -> "daily_target"
            11 -> "share_app"
            12 -> "scelta"
            13 -> "printable_challenge"
            else -> imageState
        }

    @JvmStatic fun proFeatureName(ordinal: Int): String = when (DrinkTypes.ordinal(ordinal)) {
        0 -> "home"
        1 -> "unlimited_diary"
        2 -> "advanced_statistics"
        3 -> "no_ads"
        4 -> "weather"
        5 -> "hydration_factor"
        6 -> "fast_intake"
        7 -> "more_widgets"
        8 -> "data_export"
        9 -> "pro_discount_campaign"
        10 -> "vip"
        11 -> "cup_title"
        12 -> "cup_color"
        13 -> "cup_vessel"
        else -> "empty"
    }

    /**
     * Inverse of toSourceCode: returns the first value in DrinkTypes.values(4) whose code equals
     * root, so root 20 yields 2 when that list holds 2. No match gives DEFAULT_SOURCE. Because
     * toSourceCode throws outside 1 to 4, the list must hold only those values.
     */
    @JvmStatic fun toSourceValue(root: Int): Int {
        DrinkTypes.values(4).forEach { if (toSourceCode(it) == root) return it }
        return DEFAULT_SOURCE
    }
    /**
     * Inverse of toErrorCode, so code 51 gives 13. No match gives UNKNOWN_ERROR_CODE. The code is
     * unwrapped with !! at each comparison, so a null code throws once the list has any element.
     */
    @JvmStatic fun toErrorValue(code: Int?): Int {
        DrinkTypes.values(37).forEach { if (toErrorCode(it) == code!!) return it }
        return UNKNOWN_ERROR_CODE
    }
    /**
     * A null code skips the scan and returns 0, and so does an unmatched code. toProviderCode has
     * no -1 entry, so 0 serves as the fallback here.
     */
    @JvmStatic fun toProviderValue(code: Int?): Int {
        if (code != null) DrinkTypes.values(3).forEach { if (toProviderCode(it) == code) return it }
        return 0
    }
    /**
     * Inverse of toOperationIndex: 0 gives 1 when DrinkTypes.values(15) holds 1, and no match
     * returns DEFAULT_OPERATION. A null argument throws once it is compared.
     */
    @JvmStatic fun toOperationValue(englishCount: Int?): Int {
        DrinkTypes.values(15).forEach { if (toOperationIndex(it) == englishCount!!) return it }
        return DEFAULT_OPERATION
    }

    /**
     * Codes are grouped by tens, with neighbours one apart inside a group: 1 to 4 give 10 to 13,
     * and 5 gives 20. 37 gives -1, and anything else throws.
     */
    @JvmStatic fun toErrorCode(ordinal: Int): Int = when (ordinal) {
        1 -> 10; 2 -> 11; 3 -> 12; 4 -> 13; 5 -> 20; 6 -> 21; 7 -> 22
        8 -> 23; 9 -> 24; 10 -> 30; 11 -> 40; 12 -> 50; 13 -> 51
        14 -> 60; 15 -> 61; 16 -> 70; 17 -> 71; 18 -> 72; 19 -> 80
        20 -> 81; 21 -> 82; 22 -> 83; 23 -> 84; 24 -> 90; 25 -> 100
        26 -> 110; 27 -> 111; 28 -> 112; 29 -> 113; 30 -> 120; 31 -> 121
        32 -> 122; 33 -> 140; 34 -> 141; 35 -> 142; 36 -> 143; 37 -> -1
        else -> throw NullPointerException()
    }

    /**
     * Unknown ordinals return the four-letter string "null", not a null reference. decodeStageName
     * and tokenTypeName behave the same way.
     */
    @JvmStatic fun cacheStrategyName(ordinal: Int): String = when (ordinal) {
        1 -> "LOCAL"; 2 -> "REMOTE"; 3 -> "DATA_DISK_CACHE"; 4 -> "RESOURCE_DISK_CACHE"
        5 -> "MEMORY_CACHE"
        else -> "null"
    }

    @JvmStatic fun decodeStageName(ordinal: Int): String = when (ordinal) {
        1 -> "INITIALIZE"; 2 -> "RESOURCE_CACHE"; 3 -> "DATA_CACHE"
        4 -> "SOURCE"; 5 -> "ENCODE"; 6 -> "FINISHED"
        else -> "null"
    }

    @JvmStatic fun tokenTypeName(ordinal: Int): String = when (ordinal) {
        1 -> "BEGIN_ARRAY"; 2 -> "END_ARRAY"; 3 -> "BEGIN_OBJECT"
        4 -> "END_OBJECT"; 5 -> "NAME"; 6 -> "STRING"
        7 -> "NUMBER"; 8 -> "BOOLEAN"; 9 -> "NULL"
        10 -> "END_DOCUMENT"
        else -> "null"
    }

    /**
     * Returns 1 to 4 unchanged and throws for anything else, so it acts as a range check.
     */
    @JvmStatic fun toSourceIndex(index: Int): Int =
        when (index) { 1 -> 1; 2 -> 2; 3 -> 3; 4 -> 4; else -> throw NullPointerException() }

    @JvmStatic fun toSourceCode(ordinal: Int): Int = when (ordinal) {
        1 -> 10; 2 -> 20; 3 -> 30; 4 -> -1
        else -> throw NullPointerException()
    }

    /**
     * Returns the one-based position of name in the list below, using an exact, case-sensitive
     * match. A null name throws NullPointerException, and an unlisted name throws
     * IllegalArgumentException naming the constant. So "ERROR_UNKNOWN" gives 37, but
     * "error_unknown" throws.
     */
    @JvmStatic fun firebaseAuthErrorCode(name: String?): Int {
        if (name == null) throw NullPointerException("Name is null")
        return when (name) {
            "ERROR_INVALID_CUSTOM_TOKEN" -> 1
            "ERROR_CUSTOM_TOKEN_MISMATCH" -> 2
            "ERROR_INVALID_CREDENTIAL" -> 3
            "ERROR_INVALID_EMAIL" -> 4
            "ERROR_WRONG_PASSWORD" -> 5
            "ERROR_USER_MISMATCH" -> 6
            "ERROR_REQUIRES_RECENT_LOGIN" -> 7
            "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL" -> 8
            "ERROR_EMAIL_ALREADY_IN_USE" -> 9
            "ERROR_CREDENTIAL_ALREADY_IN_USE" -> 10
            "ERROR_USER_DISABLED" -> 11
            "ERROR_USER_TOKEN_EXPIRED" -> 12
            "ERROR_USER_NOT_FOUND" -> 13
            "ERROR_INVALID_USER_TOKEN" -> 14
            "ERROR_OPERATION_NOT_ALLOWED" -> 15
            "ERROR_TOO_MANY_REQUESTS" -> 16
            "ERROR_WEAK_PASSWORD" -> 17
            "ERROR_EXPIRED_ACTION_CODE" -> 18
            "ERROR_INVALID_ACTION_CODE" -> 19
            "ERROR_INVALID_MESSAGE_PAYLOAD" -> 20
            "ERROR_INVALID_RECIPIENT_EMAIL" -> 21
            "ERROR_INVALID_SENDER" -> 22
            "ERROR_MISSING_EMAIL" -> 23
            "ERROR_MISSING_PASSWORD" -> 24
            "ERROR_MISSING_PHONE_NUMBER" -> 25
            "ERROR_INVALID_PHONE_NUMBER" -> 26
            "ERROR_MISSING_VERIFICATION_CODE" -> 27
            "ERROR_INVALID_VERIFICATION_CODE" -> 28
            "ERROR_MISSING_VERIFICATION_ID" -> 29
            "ERROR_INVALID_VERIFICATION_ID" -> 30
            "ERROR_RETRY_PHONE_AUTH" -> 31
            "ERROR_SESSION_EXPIRED" -> 32
            "ERROR_QUOTA_EXCEEDED" -> 33
            "ERROR_APP_NOT_AUTHORIZED" -> 34
            "ERROR_API_NOT_AVAILABLE" -> 35
            "ERROR_WEB_CONTEXT_CANCELED" -> 36
            "ERROR_UNKNOWN" -> 37
            else -> throw IllegalArgumentException("No enum constant com.firebase.ui.auth.util.FirebaseAuthError.$name")
        }
    }

    @JvmStatic fun toLoginCode(ordinal: Int): Int = when (ordinal) {
        1 -> 10; 2 -> 20; 3 -> 30; 4 -> 40; 5 -> -1
        else -> throw NullPointerException()
    }

    /**
     * Only 1 to 3 are mapped, and there is no -1 entry.
     */
    @JvmStatic fun toProviderCode(ordinal: Int): Int = when (ordinal) {
        1 -> 10; 2 -> 20; 3 -> 30
        else -> throw NullPointerException()
    }

    // Throws the Kotlin "parameter is null" exception, with the stack trace cleaned of Intrinsics frames.
    @JvmStatic fun requireNonNullArg(value: Int, message: String) {
        // Only zero reaches the throw; any other value returns with no effect.
        if (value == 0) {
            Intrinsics.checkNotNullParameter(null, message)
        }
    }

    @JvmStatic fun putCurrentTime(eventLogger: Any?, bundle: Bundle, key: String) {
        // Replaces any value already stored under key.
        bundle.putLong(key, System.currentTimeMillis())
    }

    @JvmStatic fun putSingletonPair(
        firstValue: String, sparseArray: SparseArray<List<String>>, firstKey: Int,
        secondValue: String, secondKey: Int,
    ) {
        // Each list holds a single element and cannot be changed. If both keys are equal, the
        // second put replaces the first.
        sparseArray.put(firstKey, Collections.singletonList(firstValue))
        sparseArray.put(secondKey, Collections.singletonList(secondValue))
    }
    @JvmStatic fun accountSelectionKey(ordinal: Int): String = when (ordinal) {
        1 -> "account_selection_token"; 2 -> "account_selection_state"
        else -> throw NullPointerException()
    }

    @JvmStatic fun fail() {
        throw NullPointerException()
    }

    /**
     * The ordinal that toSourceCode maps to -1.
     */
    const val DEFAULT_SOURCE = 4
    /**
     * The success level of a day without goal statistics: 1, as GoalCalculator.drinkType starts.
     */
    const val DEFAULT_STATUS_TYPE = 1
    /**
     * The ordinal that toErrorCode maps to -1, used by toErrorValue when nothing matches.
     */
    const val UNKNOWN_ERROR_CODE = 37
    /**
     * The ordinal that tokenTypeName names NAME; JSON_STRING_TOKEN below names STRING.
     */
    const val JSON_NAME_TOKEN = 5
    const val OPERATION_MAX = 15
    /**
     * The ordinal that toOperationIndex maps to -1.
     */
    const val DEFAULT_OPERATION = 15
    /**
     * The pro section that stands for none (toOperationIndex maps it to -1): a launch that opens no
     * pro screen.
     */
    const val PRO_SECTION_NONE = 15
    /**
     * The nav section of a launch whose section code matches none: the diary (event code 20).
     */
    const val DEFAULT_NAV_SECTION = 2
    const val JSON_STRING_TOKEN = 6

    @JvmStatic fun isNotNull(value: Any?): Boolean = value != null

    /**
     * Changes the caller's builder in place and returns its whole content, not just the appended
     * part. A null text appends the letters null.
     */
    @JvmStatic fun appendWithChar(builder: StringBuilder, text: String?, char: Char): String =
        builder.append(text).append(char).toString()

    @JvmStatic fun appendIndex(index: Int, prefix: String): String =
        StringBuilder(prefix).append(index).toString()

    @JvmStatic fun appendFourStrings(
        builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String,
    ): String = builder.append(first).append(second).append(third).append(fourth).toString()

    @JvmStatic fun appendThreeStrings(
        builder: StringBuilder, first: String, second: String, third: String,
    ): String = builder.append(first).append(second).append(third).toString()

    /**
     * Starts a new builder from first and joins all five strings in order: "a","b","c","d","e"
     * gives "abcde".
     */
    @JvmStatic fun concatStrings(first: String?, second: String, third: String, fourth: String, fifth: String): String =
        StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString()

    /**
     * Same join as concatStrings, but returns the builder so callers can keep appending.
     */
    @JvmStatic fun newStringBuilder(first: String?, second: String, third: String, fourth: String, fifth: String): StringBuilder =
        StringBuilder(first).append(second).append(third).append(fourth).append(fifth)
}
