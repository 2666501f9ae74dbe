/*
 * Runs the settings screen for one partner connection, identified by a partner id taken from
 * arguments, saved state or the field, in that order. Each supported transaction type becomes a
 * non-persistent checkbox keyed "<type>_partner_connection_pref_key", grouped into two categories
 * (types 10/11 and 20/21). A box shows checked only when its type is enabled in settings and its
 * permission is granted. Clicking toggles the setting, or starts the partner's permission flow
 * with the screen disabled. The connector is created in onArgumentsLoaded, initialized in onResume
 * and destroyed in onPause.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.bridge.TaggedDelegate;
import util.ValueUtils;
import g6.EnumMappers;
import app.multiplex.ComponentAdapter;
import app.bratevel.PartnerConnector;
import app.util.ConverterHelper;
import reminder2.Dispatcher2;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsPrefFragment extends BasePreferenceFragment {
    /**
     * Connector for the current partner; it stays null until onArgumentsLoaded, and each method
     * here that uses it checks for null first.
     */
    public PartnerConnector partner = null;
    /**
     * Kept across recreation by onSaveInstanceState under "pref.partner.sync.id", the same key the
     * arguments use.
     */
    public String partnerId = null;
    /**
     * Both permission callbacks are created once and handed to the connector on every
     * initialization and permission flow, so it always receives the same instances.
     */
    public final Dispatcher2 permissionCallback = new Dispatcher2(this, 6);
    public final ComponentAdapter permissionResultCallback = new ComponentAdapter(this, 6);

    /**
     * Refreshes the checkbox of every transaction type the connector class reports; types with no
     * checkbox on this screen are skipped, and a null array does nothing.
     */
    public static void refreshPartnerPrefs(ConnectionsPrefFragment fragment) {
        Preference partnerPref;
        int[] allPartnerTransactionTypes = PartnerConnector.getAllPartnerTransactionTypes();
        if (allPartnerTransactionTypes != null) {
            for (int cur : allPartnerTransactionTypes) {
                // Keys are the type number plus the fixed suffix, so type 10 gives
                // "10_partner_connection_pref_key", which matches the keys createPartnerPreference
                // sets.
                String pref = String.valueOf(cur) + "_partner_connection_pref_key";
                if (!TextUtils.isEmpty(pref) && (partnerPref = fragment.findPreference(pref)) != null) {
                    fragment.updatePreferenceSummary(partnerPref, pref);
                }
            }
        }
    }

    @Override // app.prefs.BasePreferenceFragment
    public final List getExtraPreferences() {
        PreferenceCategory nutritionCategory;
        ArrayList arrayList = new ArrayList();
        // Without a connector no categories are built, and an empty list is returned.
        if (this.partner != null) {
            // Types 10 and 11 share the first category, which is created only if at least one of
            // them is supported.
            if (this.partner.getInfo().isTransactionTypeSupported(10) || this.partner.getInfo().isTransactionTypeSupported(11)) {
                nutritionCategory = new PreferenceCategory(getActivity(), null);
                nutritionCategory.setTitle(ValueUtils.formatTitle(getString(2131952571)));
                if (nutritionCategory.isIconSpaceReserved()) {
                    nutritionCategory.setIconSpaceReserved(false);
                }
                // The category joins the screen before it gets children, so it has a preference
                // manager to hand to each child added next.
                getPreferenceScreen().addPreference(nutritionCategory);
                if (this.partner.getInfo().isTransactionTypeSupported(10)) {
                    nutritionCategory.addPreference(createPartnerPreference(10));
                }
                if (this.partner.getInfo().isTransactionTypeSupported(11)) {
                    nutritionCategory.addPreference(createPartnerPreference(11));
                }
                arrayList.add(nutritionCategory);
            }
            // Types 20 and 21 form the second category by the same rule; unlike the first, this
            // category keeps its default icon space.
            if (this.partner.getInfo().isTransactionTypeSupported(20) || this.partner.getInfo().isTransactionTypeSupported(21)) {
                nutritionCategory = new PreferenceCategory(getActivity(), null);
                nutritionCategory.setTitle(ValueUtils.formatTitle(getString(2131952573)));
                getPreferenceScreen().addPreference(nutritionCategory);
                if (this.partner.getInfo().isTransactionTypeSupported(20)) {
                    nutritionCategory.addPreference(createPartnerPreference(20));
                }
                if (this.partner.getInfo().isTransactionTypeSupported(21)) {
                    nutritionCategory.addPreference(createPartnerPreference(21));
                }
                arrayList.add(nutritionCategory);
            }
        }
        return arrayList;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final int getPreferenceXml() {
        return 2132148232;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final boolean onPreferenceClick(Preference pref, String key) {
        // Only keys with the partner suffix are handled, and stripping the suffix must leave a
        // plain integer: "21_partner_connection_pref_key" gives 21, and anything else makes
        // Integer.valueOf throw NumberFormatException.
        if (this.partner == null) {
            return false;
        }
        Integer transactionType = null;
        if (!TextUtils.isEmpty(key) && key.contains("_partner_connection_pref_key")) {
            transactionType = Integer.valueOf(key.replace("_partner_connection_pref_key", ""));
        }
        if (transactionType == null) {
            return false;
        }
        // When the box reads checked, the type is disabled in settings, and the summary refresh
        // then sets the box from the stored state.
        if (((CheckBoxPreference) pref).isChecked()) {
            this.partner.getInfo().setTransactionTypeEnabledInSettings(pref.getContext(), transactionType, false);
            updatePreferenceSummary(pref, key);
            return true;
        } else if (this.partner.isPermissionGranted(pref.getContext(), transactionType.intValue())) {
            this.partner.getInfo().setTransactionTypeEnabledInSettings(pref.getContext(), transactionType, true);
            updatePreferenceSummary(pref, key);
            this.host.showProgress();
            return true;
        } else {
            // Without permission the refresh leaves the box unchecked, because a checked box needs
            // a grant, and the whole screen is disabled while the connector runs its permission
            // flow for this single type.
            updatePreferenceSummary(pref, key);
            getPreferenceScreen().setEnabled(false);
            this.partner.startRequestPermissionUiFlow(new int[]{transactionType.intValue()}, this.permissionCallback, this.permissionResultCallback);
            return true;
        }
    }

    @Override // app.prefs.BasePreferenceFragment
    public final void onArgumentsLoaded(Bundle savedInstanceState, Bundle arguments) {
        // Arguments win over saved state, which wins over the field: an empty argument with a
        // saved "p1" yields "p1". If all three are empty, an IllegalArgumentException is thrown
        // with a message built from the host's back-stack count.
        String profileId = null;
        if (arguments != null && arguments.containsKey("pref.partner.sync.id")) {
            profileId = arguments.getString("pref.partner.sync.id");
        }
        if (TextUtils.isEmpty(profileId) && savedInstanceState != null && savedInstanceState.containsKey("pref.partner.sync.id")) {
            profileId = savedInstanceState.getString("pref.partner.sync.id");
        }
        if (TextUtils.isEmpty(profileId) && !TextUtils.isEmpty(this.partnerId)) {
            profileId = this.partnerId;
        }
        if (TextUtils.isEmpty(profileId)) {
            throw new IllegalArgumentException("partnerId is empty, caller: ".concat(EnumMappers.screenName(this.host.getBackStackCount())));
        }
        this.partnerId = profileId;
        // A new connector is created each time arguments are loaded, bound to the activity and the
        // resolved id.
        this.partner = PartnerConnector.createPartnerConnection(getActivity(), profileId);
    }

    @Override // app.prefs.BasePreferenceFragment
    public final void updatePreferenceSummary(Preference pref, String key) {
        Integer transactionType;
        // Only checkboxes are refreshed, and only while a connector exists; keys without the
        // suffix are ignored.
        if (this.partner == null || !(pref instanceof CheckBoxPreference)) {
            return;
        }
        if (TextUtils.isEmpty(key) || !key.contains("_partner_connection_pref_key")) {
            transactionType = null;
        } else {
            transactionType = Integer.valueOf(key.replace("_partner_connection_pref_key", ""));
        }
        if (transactionType == null) {
            return;
        }
        // The box is checked only when both the stored setting and the permission grant hold, so a
        // revoked permission shows the box unchecked even with the setting on.
        boolean isTransactionEnabled = this.partner.getInfo().isTransactionTypeEnabledInSettings(pref.getContext(), transactionType);
        PartnerConnector partnerConnector = this.partner;
        int intValue = transactionType.intValue();
        boolean isPermissionGranted = partnerConnector.isPermissionGranted(pref.getContext(), intValue);
        ((CheckBoxPreference) pref).setChecked(isTransactionEnabled && isPermissionGranted);
    }

    /**
     * Builds one checkbox whose key carries the type, so the click and summary code can parse the
     * type back. setPersistent(false) keeps the checked state out of SharedPreferences and leaves
     * the partner settings as its only source. Returns null when there is no connector.
     */
    public final CheckBoxPreference createPartnerPreference(int transactionType) {
        if (this.partner == null) {
            return null;
        }
        CheckBoxPreference pref = new CheckBoxPreference(getActivity(), null);
        pref.setKey(String.valueOf(transactionType) + "_partner_connection_pref_key");
        pref.setChecked(this.partner.getInfo().isTransactionTypeEnabledInSettings(getActivity(), Integer.valueOf(transactionType)) && this.partner.isPermissionGranted(getActivity(), transactionType));
        pref.setTitle(this.partner.getPrefTitle(getActivity(), transactionType));
        pref.setIcon(this.partner.getInfo().getIcon24dp());
        pref.setPersistent(false);
        pref.setSingleLineTitle(false);
        if (pref.isIconSpaceReserved()) {
            pref.setIconSpaceReserved(false);
        }
        return pref;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getParentKey() {
        return "PrefFragmentConnections";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getKey() {
        return "PrefFragmentPartnerConnection";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getTitle() {
        // The title is the partner's display name, or null before the connector exists.
        if (this.partner == null) {
            return null;
        }
        return this.partner.getInfo().getDisplayName();
    }

    @Override // app.prefs.BasePreferenceFragment
    public final void onNewIntent(Intent intent) {
        if (this.partner != null) {
            this.partner.onNewIntent(intent);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connector sees results first, and only results it does not consume reach the
        // superclass; with no connector, nothing is forwarded.
        if (this.partner != null && !this.partner.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        if (this.partner != null) {
            // The connector is destroyed on every pause and initialized again in onResume, so it
            // is only active while the screen is in the foreground.
            this.partner.destroy();
        }
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        if (this.partner != null) {
            // The screen stays disabled while the connector initializes, and the host is given the
            // partner's unique id to show.
            getPreferenceScreen().setEnabled(false);
            this.host.showMessage(this.partner.getInfo().getUniqueId());
            this.partner.initializeWithUIResolution(new TaggedDelegate(this, 8), this.permissionCallback, this.permissionResultCallback);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty id is not saved, so restoring the screen then falls back to the arguments or
        // the field.
        if (!TextUtils.isEmpty(this.partnerId)) {
            outState.putString("pref.partner.sync.id", this.partnerId);
        }
    }
}
