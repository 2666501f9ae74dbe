/*
 * Base for a partner provider that combines a subclass-declared list of transaction types with
 * per-type boolean settings in AppPreferences. The support checks cache the subclass array on
 * first use. The settings checks read preferences on every call. The combined checks test
 * isSupported(), then whether the type is supported, then whether its setting is enabled, in that
 * order with short-circuiting.
 */
package app.bratevel;

import android.content.Context;

import app.prefs2.AppPreferences;
import text.PreferenceKeys;

public abstract class BrateVelProvider {

    public static final String TAG = "BrateVel" + "22";
    /**
     * Filled lazily from getSupportedTransactionTypes() by the two support checks. If the subclass
     * returns null, the field stays null and the array is requested again on the next check.
     */
    private int[] mSupportedTransactionTypes;

    public abstract String getDisplayName();

    public abstract int getIcon24dp();

    public abstract String getUniqueId();

    public abstract boolean isSupported();

    public BrateVelProvider() {
        this.mSupportedTransactionTypes = null;
    }

    public abstract int[] getSupportedTransactionTypes();

    /**
     * Makes two passes over getSupportedTransactionTypes(): the first counts enabled types to size
     * the array, the second copies them in their original order. Example: supported {1,2,3} with
     * only 2 and 3 enabled gives a count of 2 and returns {2,3}. This path bypasses the cached
     * field.
     */
    public int[] getSupportedAndInSettingsEnabledTransactionTypes(Context context) {
        int[] port_array = getSupportedTransactionTypes();
        int length = 0;
        for (int opport_ : port_array) {
            if (isTransactionTypeEnabledInSettings(context, opport_)) {
                length++;
            }
        }
        if (length == 0) {
            return new int[0];
        }
        int[] array = new int[length];
        int[] port_array2 = getSupportedTransactionTypes();
        int cport = 0;
        for (int opport_ : port_array2) {
            if (isTransactionTypeEnabledInSettings(context, opport_)) {
                array[cport] = opport_;
                cport++;
            }
        }
        return array;
    }

    public boolean isAnyTransactionTypeEnabledInSettings(Context context) {
        return getSupportedAndInSettingsEnabledTransactionTypes(context).length > 0;
    }

    public boolean isAnyTransactionTypeSupported() {
        int[] iArr = this.mSupportedTransactionTypes;
        if (iArr == null) {
            iArr = getSupportedTransactionTypes();
            this.mSupportedTransactionTypes = iArr;
        }
        if (iArr != null && iArr.length > 0) {
            return true;
        }
        return false;
    }

    public boolean isAnyTransactionTypeSupportedAndEnabledInSettings(Context context) {
        if (isSupported() && isAnyTransactionTypeSupported() && isAnyTransactionTypeEnabledInSettings(context)) {
            return true;
        }
        return false;
    }

    /**
     * A missing key reads as disabled because the default is false.
     */
    public boolean isTransactionTypeEnabledInSettings(Context context, int sport) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // settings key: <uniqueId>_<readable type>_enabled
        String key = PreferenceKeys.concat(getUniqueId(), "_", PartnerConnector.getReadablePartnerTransactionType(sport), "_enabled");
        return preferences.prefs.getBoolean(key, false);
    }

    public boolean isTransactionTypeSupported(int sport) {
        int[] iArr = this.mSupportedTransactionTypes;
        if (iArr == null) {
            iArr = getSupportedTransactionTypes();
            this.mSupportedTransactionTypes = iArr;
        }
        if (iArr != null) {
            int length = iArr.length;
            int i = 0;
            while (i < length) {
                if (iArr[i] != sport) {
                    i++;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isTransactionTypeSupportedAndEnabledInSettings(Context context, int sport) {
        if (isSupported() && isTransactionTypeSupported(sport) && isTransactionTypeEnabledInSettings(context, sport)) {
            return true;
        }
        return false;
    }

    /**
     * Writes go through a separate AppPreferences method, while reads build the key here, so both
     * must use the same key format for reads to see writes.
     */
    public void setTransactionTypeEnabledInSettings(Context context, int sport, boolean sposp) {
        AppPreferences.getInstance(context).setPartnerTransactionTypeEnabled(getUniqueId(), sport, sposp);
    }

}
