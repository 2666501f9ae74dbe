/*
 * Settings screen for one partner connection, chosen by a partner id from the arguments or from
 * saved state. restoreState runs inside the base onCreate, resolves the id and builds the
 * PartnerConnection through ConnectionFactory, so the title and the extra checkbox categories
 * already depend on it. onCreate then disables the screen and starts the connection's UI-driven
 * initialization, which re-enables it on success. Each checkbox is keyed by a transaction type and
 * shows checked only when the type is enabled in settings and its permissions are granted.
 * Toggling goes through onPreferenceSelected, which turns the type off, turns it on, or starts a
 * permission flow whose result or error callback updates settings and re-enables the screen.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.connections.ConnectionFactory;
import com.zalrano.hydrocoach.connections.PartnerConnection;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.IntervalFormatter;
import com.zalrano.hydrocoach.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PrefFragmentConnection extends BasePrefPreferenceFragment implements
    PartnerConnection.NoResolutionClickListener,
    PartnerConnection.PermissionErrorCallback
{
    /**
     * Set by restoreState during the base onCreate, and null before that.
     */
    private PartnerConnection connection = null;
    /**
     * Last resolved partner id, reused by restoreState as a fallback and written to the saved
     * state.
     */
    private String partnerId = null;

    public static Fragment create(String partnerId)
    {
        return create(null, null, partnerId);
    }

    /**
     * putSubArguments must run first because it replaces the arguments with a new Bundle; the
     * partner id is then added to that same Bundle.
     */
    public static Fragment create(@Nullable String arg, Boolean boolArg, String partnerId)
    {
        BasePrefPreferenceFragment fragment = new PrefFragmentConnection();

        fragment.putSubArguments(arg, boolArg);

        Bundle bundle = fragment.getArguments();
        bundle.putString("pref.partner.sync.id", partnerId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connection gets the result first, and only results it does not consume reach the
        // superclass.
        if (connection != null && !connection.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resyncs every checkbox from settings and granted permissions and re-enables the screen,
        // including after a permission flow left it disabled.
        if (connection != null)
        {
            refreshAll();

            enablePreferences();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Continues only when restoreState, run inside super.onCreate, produced a connection.
        if (connection == null)
        {
            return;
        }

        // Disabled while the connection initializes; the success callback below and onResume both
        // call enablePreferences again.
        disablePreferences();

        activity.setPartnerId(connection.getInfo().getUniqueId());

        connection.onCreate();

        // Passes this fragment for the two callback parameters, since it implements
        // NoResolutionClickListener and PermissionErrorCallback.
        connection.initializeWithUIResolution(new PartnerConnection.InitListener() {
            @Override
            public void onInitFinished(PartnerConnection connection, boolean success) {
                if (success) {
                    refreshAll();

                    enablePreferences();
                }
            }
        }, this, this);
    }

    @Override
    public void onDestroy()
    {
        if (connection != null)
        {
            connection.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void restoreState(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments)
    {
        // The id is resolved in priority order: arguments, then saved state, then the id already
        // held. For example, arguments without the key plus a saved "abc" yield "abc". If all are
        // empty, an IllegalArgumentException naming the host tag is thrown.
        String newPartnerId = null;
        if (arguments != null && arguments.containsKey("pref.partner.sync.id"))
        {
            newPartnerId = arguments.getString("pref.partner.sync.id");
        }

        if (TextUtils.isEmpty(newPartnerId) && savedInstanceState != null && savedInstanceState.containsKey("pref.partner.sync.id"))
        {
            newPartnerId = savedInstanceState.getString("pref.partner.sync.id");
        }

        if (TextUtils.isEmpty(newPartnerId) && !TextUtils.isEmpty(partnerId))
        {
            newPartnerId = partnerId;
        }

        if (TextUtils.isEmpty(newPartnerId))
        {
            throw new IllegalArgumentException("partnerId is empty, caller: " + MainActivity.valueOrDefault(activity.getHostTag(), "empty"));
        }

        partnerId = newPartnerId;

        // A connection is created for the resolved id each time this runs.
        connection = ConnectionFactory.create(newPartnerId, getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saved so restoreState can recover the id when the arguments lack it.
        if (!TextUtils.isEmpty(partnerId))
        {
            outState.putString("pref.partner.sync.id", partnerId);
        }
    }

    @Override
    public String getTitle()
    {
        // The title is null while there is no connection, and otherwise the partner's display
        // name.
        return connection == null ? null : connection.getInfo().getDisplayName();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        if (connection != null)
        {
            connection.onNewIntent(intent);
        }
    }

    @Override
    public List<Preference> getExtraPreferences()
    {
        // Provide additional preferences

        List<Preference> list = new ArrayList<>();

        if (connection == null)
        {
            return list;
        }

        // A category is created only if at least one of its two types is supported, with one
        // checkbox per supported type: 10 and 11 go under the drinks title, and 20 and 21 under
        // the weight title.
        if (connection.getInfo().isTransactionTypeSupported(10)
            || connection.getInfo().isTransactionTypeSupported(11)) {

            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(IntervalFormatter.format(getString(R.string.partner_app_data_type_drinks)));

            // Attaching the category to the screen first gives it the preference manager that its
            // child checkboxes need when they are added.
            getPreferenceScreen().addPreference(category);

            if (connection.getInfo().isTransactionTypeSupported(10)) {
                category.addPreference(createPreference(10));
            }

            if (connection.getInfo().isTransactionTypeSupported(11)) {
                category.addPreference(createPreference(11));
            }

            list.add(category);
        }

        if (connection.getInfo().isTransactionTypeSupported(20)
            || connection.getInfo().isTransactionTypeSupported(21)) {

            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(IntervalFormatter.format(getString(R.string.partner_app_data_type_weight)));

            getPreferenceScreen().addPreference(category);

            if (connection.getInfo().isTransactionTypeSupported(20)) {
                category.addPreference(createPreference(20));
            }

            if (connection.getInfo().isTransactionTypeSupported(21)) {
                category.addPreference(createPreference(21));
            }

            list.add(category);
        }

        return list;
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference preference)
    {
        if (connection == null)
        {
            return false;
        }

        // Keys without the partner suffix, such as the XML preferences' own keys, give null and
        // are not handled here.
        Integer transactionType = transactionTypeFromKey(key);

        if (transactionType == null)
        {
            return false;
        }

        // The checkbox still shows its old state: the change listener rejects the toggle
        if (((CheckBoxPreference) preference).isChecked())
        {
            // A checked box means the type is being turned off: the setting is cleared and the box
            // resynced, with no permission check.
            connection.getInfo().setTransactionTypeEnabledInSettings(getActivity(), transactionType, false);
            updatePreference(key, preference);
            return true;
        }

        // Turning a type on takes effect at once when its permissions are granted; otherwise the
        // screen is disabled and the permission flow's result or error callback re-enables it.
        if (connection.isPermissionsGranted(transactionType))
        {
            connection.getInfo().setTransactionTypeEnabledInSettings(getActivity(), transactionType, true);
            updatePreference(key, preference);
            activity.notifyDataChanged();
        }
        else
        {
            disablePreferences();

            connection.startRequestPermissionUiFlow(
                new int[] { transactionType }, this, this);
        }

        return true;
    }

    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference preference)
    {
        if (connection == null)
        {
            return;
        }

        if (preference instanceof CheckBoxPreference)
        {
            // Settings and permissions are checked together, so a type enabled in settings but
            // lacking permission shows unchecked.
            Integer transactionType = transactionTypeFromKey(key);
            if (transactionType != null)
            {
                ((CheckBoxPreference) preference).setChecked(
                        connection.getInfo().isTransactionTypeEnabledInSettings(getActivity(), transactionType)
                                && connection.isPermissionsGranted(transactionType)
                );
            }
        }
    }

    @Override
    public void onPermissionsResult(PartnerConnection partnerConnection, int[] transactions, boolean enabledInSettings)
    {
        if (connection == null)
        {
            return;
        }

        // Stores the flow's enabled flag for each requested type; a null or empty array changes no
        // setting but still refreshes and re-enables the screen.
        if (transactions != null && transactions.length > 0)
        {
            for (int transaction : transactions)
            {
                connection.getInfo().setTransactionTypeEnabledInSettings(
                    getActivity(), transaction, enabledInSettings
                );
            }
        }

        refreshAll();

        enablePreferences();

        activity.notifyDataChanged();
    }

    @Override
    public void onPermissionsError(PartnerConnection partnerConnection, int[] transactions, @Nullable String extra)
    {
        if (connection == null)
        {
            return;
        }

        // Every requested type is turned off in settings before the error shows, so the checkboxes
        // resync to unchecked.
        if (transactions != null && transactions.length > 0)
        {
            for (int transaction : transactions)
            {
                connection.getInfo().setTransactionTypeEnabledInSettings(getActivity(), transaction, false);
            }
        }

        refreshAll();

        enablePreferences();

        showError(extra);
    }

    @Override
    public void onConnectionReady(PartnerConnection partnerConnection)
    {
        // Only the host header is refreshed when the connection reports ready.
        activity.refreshHeader();
    }

    private String keyForTransactionType(int type)
    {
        // Type 10 gives "10_partner_connection_pref_key", and transactionTypeFromKey strips the
        // suffix back to 10.
        return String.valueOf(type) + "_partner_connection_pref_key";
    }

    private Integer transactionTypeFromKey(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        if (!key.contains("_partner_connection_pref_key"))
        {
            return null;
        }

        // A key that has the suffix but a non-numeric remainder makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(key.replace("_partner_connection_pref_key", ""));
    }

    private Preference createPreference(int transactionType)
    {
        if (connection == null)
        {
            return null;
        }

        CheckBoxPreference pref = new CheckBoxPreference(getActivity());
        pref.setKey(keyForTransactionType(transactionType));
        pref.setChecked(
            connection.getInfo().isTransactionTypeEnabledInSettings(getActivity(), transactionType)
                && connection.isPermissionsGranted(transactionType)
        );
        pref.setTitle(connection.getPrefTitle(getActivity(), transactionType));
        // Not persisted, so the checked state comes only from connection settings and permissions,
        // never from the shared preferences file.
        pref.setPersistent(false);

        return pref;
    }

    private void disablePreferences()
    {
        getPreferenceScreen().setEnabled(false);
    }

    private void enablePreferences()
    {
        getPreferenceScreen().setEnabled(true);
    }

    private void showError(String extra)
    {
        // Without a view, no snackbar is shown; an empty extra falls back to the generic failure
        // string.
        if (getView() != null)
        {
            if (TextUtils.isEmpty(extra))
            {
                ThemeUtils.makeSnackbar(getView(), R.string.intro_start_now_failed, 0).show();
            }
            else {
                ThemeUtils.makeSnackbar(getView(), extra, 0).show();
            }
        }
    }

    /**
     * Looks up each type's key on the screen and resyncs it; types that have no checkbox give null
     * from findPreference and are skipped.
     */
    private void refreshPreferences(int[] toRefresh)
    {
        if (toRefresh == null)
        {
            return;
        }

        for (int type : toRefresh)
        {
            final String key = keyForTransactionType(type);

            if (!TextUtils.isEmpty(key))
            {
                final Preference prefForKey = findPreference(key);

                if (prefForKey != null)
                {
                    updatePreference(key, prefForKey);
                }
            }
        }
    }

    private void refreshAll()
    {
        // Refreshes the keys of every type that PartnerConnection lists; types with no checkbox on
        // this screen are skipped.
        refreshPreferences(PartnerConnection.getAllPartnerTransactionTypes());
    }

    @Override
    public int getXmlRes()
    {
        return R.xml.pref_connection;
    }

    @Override
    public String getFragmentName()
    {
        return "PrefFragmentPartnerConnection";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentConnections";
    }

}
