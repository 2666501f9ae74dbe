/*
 * Lets the user redeem a promo code that unlocks pro features, ad removal or cup themes.
 * onCreateView either shows a full-version message or starts in a progress state and subscribes to
 * the user's promo-code node, the database connection flag and system connectivity broadcasts.
 * onDataChange records both values and calls updateStatus once each has arrived, which lists what
 * promo codes have unlocked and reveals the input form. applyPromoCode checks the entered code
 * against the loaded entitlements and their expiry, saves each matching product and refreshes
 * widgets and the notification. onDestroy undoes every subscription and puts the database back
 * online.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountInfo;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import app.dialogs.SwitchClickListener;
import app.dialogs.SwitchEditorActionListener;
import bundles.ReminderBundles;
import logging.ErrorLogger;
import app.model.ProductSku;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.ui.dropdown.SwitchTextWatcher;
import app.util3.AppHelper;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserEntitlements;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Implements ValueEventListener so one onDataChange serves both database subscriptions, told apart
 * by the snapshot key.
 */
public class PromoCodeFragment extends BaseFragment implements ValueEventListener {

    public View snackbarAnchor;

    public View progressView;
    public ViewGroup inputContainer;
    public EditText codeInput;
    public Button submitButton;

    public TextView unlockedSummary;

    public ViewGroup messageContainer;
    public ImageView messageIcon;
    public TextView messageTitle;
    public TextView secondaryText;
    public Button actionButton;

    public TextView infoText;

    /**
     * Null until the first connection result; set false by updateConnectionState when there is no
     * network, and otherwise set only from the connected flag.
     */
    public Boolean connected = null;
    /**
     * Latest value of the promo-code node; it stays null while that node has no data, which also
     * keeps initialized false.
     */
    public UserEntitlements promoCode = null;
    /**
     * Makes the first updateStatus run only once, as soon as both connected and promoCode are
     * known.
     */
    public boolean initialized = false;

    /**
     * Registered for connectivity broadcasts in onCreateView and unregistered in onDestroy.
     */
    public final ProEntitlements connectivityReceiver = new ProEntitlements(this, 0);

    public PromoCodeFragment() {
    }

    @Override
    public final String getKey() {
        return "PrefFragmentPromoCode";
    }

    @Override
    public final String getTitle() {
        return getString(R.string.fragment_preference_key_promo_code);
    }

    @Override
    public final String getParentKey() {
        return "PrefFragmentHelp";
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_preference_promo_code, container, false);

        snackbarAnchor = view.findViewById(R.id.snackbar_container);

        progressView = view.findViewById(R.id.progress_container);
        inputContainer = view.findViewById(R.id.input_container);
        codeInput = inputContainer.findViewById(R.id.code_field);
        submitButton = inputContainer.findViewById(R.id.submit_button);
        unlockedSummary = inputContainer.findViewById(R.id.unlocked_summary);
        messageContainer = view.findViewById(R.id.messages_container);
        messageIcon = messageContainer.findViewById(R.id.messages_icon);
        messageTitle = messageContainer.findViewById(R.id.messages_title);
        secondaryText = messageContainer.findViewById(R.id.messages_secondary);
        actionButton = messageContainer.findViewById(R.id.messages_action);
        infoText = view.findViewById(R.id.subtitle_info);

        infoText.setText(R.string.Promo_code_in_info);

        // Full-version users, meaning no ads plus pro features plus all themes, get only the
        // message: the method returns before any listener, receiver or database subscription is
        // set up.
        if (AnalyticsLogger.isLoaded()) {
            if (!UserData.getShowAds(AnalyticsLogger.getState().data) && UserData.getHasProFeatures(AnalyticsLogger.getState().data) && UserData.getHasAllThemes(AnalyticsLogger.getState().data)) {
                showMessage(getString(R.string.Promo_code_full_version_alert_add_detail));
                return view;
            }
        }

        submitButton.setOnClickListener(new SwitchClickListener(this, 7));
        codeInput.addTextChangedListener(new SwitchTextWatcher(this, 3));
        codeInput.setOnEditorActionListener(new SwitchEditorActionListener(this, 1));

        // Starts in the progress state; onDataChange, or the updateStatus inside a snackbar, later
        // swaps in the input form.
        progressView.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);

        // Runs before the subscriptions so that, with no network, the database goes offline first
        // and the no-connection snackbar shows at once.
        updateConnectionState();

        // Register network connection listener.
        Context context = getActivity();
        IntentFilter ifilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, ifilter);

        // Listen for the promo code data and the connection state.
        AccountInfo.getUserRef().child("promo-code").addValueEventListener(this);
        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(this);

        return view;
    }

    @Override
    public final void onDestroy() {
        try {
            // Wrapped because unregistering a receiver that was never registered throws, which
            // happens when onCreateView returned early for a full-version user.
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception ignore) {
        }

        AccountInfo.getUserRef().child("promo-code").removeEventListener(this);
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(this);

        hideKeyboard();

        // goOffline affects the whole FirebaseDatabase instance, not only this screen, so it is
        // reversed on the way out.
        FirebaseDatabase.getInstance().goOnline();

        super.onDestroy();
    }

    public final void updateConnectionState() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network counts as disconnected.
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

        // Only the offline branch touches connected; when online, connected waits for the
        // connection listener to report true.
        if (isConnected) {
            FirebaseDatabase.getInstance().goOnline();
        } else {
            FirebaseDatabase.getInstance().goOffline();
            connected = false;
            showSnackbar(R.string.Promo_code_no_connection);
        }
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder keyToken = codeInput.getWindowToken();
            inputManager.hideSoftInputFromWindow(keyToken, InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception ignore) {
        }
    }

    public final void updateStatus() {
        // This full-version check needs only pro features and all themes, not the ad flag that
        // onCreateView also tests.
        if (AnalyticsLogger.isLoaded()) {
            if (UserData.getHasProFeatures(AnalyticsLogger.getState().data) &&
                    UserData.getHasAllThemes(AnalyticsLogger.getState().data)) {
                showMessage(getString(R.string.Promo_code_full_version_alert_add_detail));
                return;
            }
        }

        // Builds one dash-prefixed line per product unlocked by a promo; PRO also implies an
        // ad-free line, so PRO plus BUBBLE gives three lines and NO_ADS alone gives one.
        StringBuilder builder = new StringBuilder();
        if (AnalyticsLogger.isLoaded()) {
            if (UserData.hasUnlockedPurchaseFromPromo(AnalyticsLogger.getState().data, ProductSku.PRO)) {
                builder.append("- ").append(getString(R.string.Promo_code_pro)).append("\n");
                // The pro version includes the removal of ads
                builder.append("- ").append(getString(R.string.Promo_code_no_ads)).append("\n");
            } else if (UserData.hasUnlockedPurchaseFromPromo(AnalyticsLogger.getState().data, ProductSku.NO_ADS)) {
                builder.append("- ").append(getString(R.string.Promo_code_no_ads)).append("\n");
            }
            if (UserData.hasUnlockedPurchaseFromPromo(AnalyticsLogger.getState().data, ProductSku.CUP_THEME_BUBBLE)) {
                builder.append("- ").append(String.format(getString(R.string.Promo_code_theme), "BUBBLE")).append("\n");
            }
            if (UserData.hasUnlockedPurchaseFromPromo(AnalyticsLogger.getState().data, ProductSku.CUP_THEME_CRUNCH)) {
                builder.append("- ").append(String.format(getString(R.string.Promo_code_theme), "CRUNCH")).append("\n");
            }
            if (UserData.hasUnlockedPurchaseFromPromo(AnalyticsLogger.getState().data, ProductSku.CUP_THEME_PINKI)) {
                builder.append("- ").append(String.format(getString(R.string.Promo_code_theme), "PINKI")).append("\n");
            }
        }

        String unlocked = builder.toString();
        // With nothing unlocked, the summary keeps whatever text it had instead of being cleared.
        if (!TextUtils.isEmpty(unlocked)) {
            unlockedSummary.setText(getString(R.string.Promo_code_unlocked) + "\n\n" +
                    getString(R.string.Promo_code_summary) + "\n" + unlocked);
        }

        // Always ends by showing the input form and info text and hiding progress and messages.
        progressView.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        messageContainer.setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // getKey returns the last path segment, so the connection flag arrives as connected and
        // the user's child as promo-code.
        DatabaseReference ref = snapshot.getRef();
        if (TextUtils.equals(ref.getKey(), "connected")) {
            Object value = snapshot.getValue(Boolean.class);
            // A missing value counts as disconnected.
            connected = value != null && (Boolean) value;
            if (!connected) {
                showSnackbar(R.string.Promo_code_no_connection);
            } else {
                updateStatus();
            }
        } else if (TextUtils.equals(ref.getKey(), "promo-code")) {
            // Replaced on every change, so applyPromoCode always checks against the latest server
            // value.
            promoCode = snapshot.getValue(UserEntitlements.class);
        }

        // Connection changes already call updateStatus themselves; this block covers the first
        // moment both values are present, whichever of them arrived last.
        if (!initialized && connected != null && promoCode != null) {
            initialized = true;
            updateStatus();
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }

    /**
     * Each empty argument hides its view and leaves its old text in place; the icon is always
     * hidden, and the screen switches entirely to the message container.
     */
    private void showMessage(String messageTitle, String secondaryText, String buttonText) {
        if (!TextUtils.isEmpty(messageTitle)) {
            this.messageTitle.setText(messageTitle);
        }

        if (!TextUtils.isEmpty(secondaryText)) {
            this.secondaryText.setText(secondaryText);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
        }

        this.messageTitle.setVisibility(TextUtils.isEmpty(messageTitle) ? View.GONE : View.VISIBLE);
        this.secondaryText.setVisibility(TextUtils.isEmpty(secondaryText) ? View.GONE : View.VISIBLE);
        actionButton.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        messageIcon.setVisibility(View.GONE);

        progressView.setVisibility(View.GONE);
        inputContainer.setVisibility(View.GONE);
        messageContainer.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
    }

    public final void showMessage(String message) {
        showMessage(message, null, null);
    }

    /**
     * Every snackbar also calls updateStatus, which moves the screen out of the progress state
     * back to the input form or the full-version message.
     */
    public final void showSnackbar(int stringResId) {
        String text = getString(stringResId);

        hideKeyboard();
        // -1 is the short snackbar duration
        com.google.common.util.concurrent.ThemeHelpers.makeSnackbar(snackbarAnchor, text, -1).show();
        updateStatus();
    }

    /**
     * Static and takes the fragment explicitly; every early exit either shows a snackbar or sets a
     * field error and calls updateStatus, so the progress state shown below never lingers.
     */
    public static void applyPromoCode(PromoCodeFragment fragment) {
        // Whitespace around the entered code is ignored.
        String code = fragment.codeInput.getText().toString().trim();
        if (!AnalyticsLogger.isLoaded()) {
            fragment.showSnackbar(R.string.Promo_code_corrupted_feature);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            String message = fragment.getString(R.string.Promo_code_error_code_empty);
            fragment.codeInput.setError(message);
            fragment.updateStatus();
            return;
        }

        fragment.progressView.setVisibility(View.VISIBLE);
        fragment.inputContainer.setVisibility(View.GONE);
        fragment.messageContainer.setVisibility(View.GONE);
        fragment.infoText.setVisibility(View.GONE);

        // Checked after the progress state is shown; the snackbar then restores the form through
        // updateStatus.
        if (!fragment.connected) {
            fragment.showSnackbar(R.string.Promo_code_no_connection);
            return;
        }

        DateTime validUntil = null;
        if (fragment.promoCode != null) {
            String timeString = fragment.promoCode.getValidUntil();
            if (timeString != null) {
                timeString = timeString.trim();
            }
            if (!TextUtils.isEmpty(timeString)) {
                try {
                    // validUntil is read as day, month and year separated by dots: part 0 is the
                    // day, part 1 the month, part 2 the year. Fewer than three parts or
                    // non-numeric parts throw, are logged, and leave validUntil null.
                    String[] elements = timeString.split("\\.");
                    validUntil = new DateTime().withTimeAtStartOfDay().withDate(Integer.valueOf(elements[2]), Integer.valueOf(elements[1]), Integer.valueOf(elements[0]));
                } catch (Exception e) {
                    Log.e("PrefFragmentPromoCode", "error parsing validUntil from PromoCode: " + timeString, e);
                    ErrorLogger.log(e);
                }
            }
        }

        // A missing entitlement record, a missing date and an unparseable date all end here as the
        // corrupted-feature snackbar.
        boolean isValid = validUntil != null;
        if (!isValid) {
            fragment.showSnackbar(R.string.Promo_code_corrupted_feature);
            return;
        }

        DateTime nowDate = new DateTime();
        // Moves validUntil to the last millisecond of its day, so a code stays valid through the
        // whole of its final day and is expired only once that day is over.
        if (nowDate.isAfter(validUntil.withMillisOfDay(validUntil.millisOfDay().getMaximumValue()))) {
            String message = fragment.getString(R.string.Promo_code_error_date_expired);
            fragment.codeInput.setError(message);
            fragment.updateStatus();
            return;
        }

        UserEntitlements entitlements = fragment.promoCode;
        ArrayList<ProductSku> unlockedProducts = new ArrayList<>();
        // Codes are compared exactly, case included; the PRO code is checked first, then the
        // ad-free code, and only then the theme codes. A null entitlement field never equals the
        // non-empty code.
        if (TextUtils.equals(code, entitlements.getPro())) {
            unlockedProducts.add(ProductSku.PRO);
        } else if (TextUtils.equals(code, entitlements.getAds())) {
            unlockedProducts.add(ProductSku.NO_ADS);
            {
                HydrationState state = AnalyticsLogger.getState();
                // The ad-free branch saves and refreshes at once when savePromoPurchase returns
                // true; the loop below then saves NO_ADS and refreshes again.
                if (AppHelper.savePromoPurchase(fragment.requireContext(), state.data, state.config, ProductSku.NO_ADS, code)) {
                    Bundle extras = ReminderBundles.create("UPDATE_ALL_WIDGETS", "UPDATE_PERMA_NOTIFICATION", true, true);
                    Context mContext = fragment.requireContext();
                    mContext.getApplicationContext().startService(UpdatePeripheryService.createIntent(mContext, extras));
                }
            }
        } else {
            // The all-themes code passes all three checks and unlocks every theme, while a
            // single-theme code unlocks only its own.
            if (TextUtils.equals(code, entitlements.getAllThemes()) || TextUtils.equals(code, entitlements.getThemeBubble())) {
                unlockedProducts.add(ProductSku.CUP_THEME_BUBBLE);
            }
            if (TextUtils.equals(code, entitlements.getAllThemes()) || TextUtils.equals(code, entitlements.getThemeCrunch())) {
                unlockedProducts.add(ProductSku.CUP_THEME_CRUNCH);
            }
            if (TextUtils.equals(code, entitlements.getAllThemes()) || TextUtils.equals(code, entitlements.getThemePinki())) {
                unlockedProducts.add(ProductSku.CUP_THEME_PINKI);
            }
        }

        // A code matching no entitlement reuses the expired-code error text on the field.
        if (unlockedProducts.size() <= 0) {

            String message = fragment.getString(R.string.Promo_code_error_date_expired);
            fragment.codeInput.setError(message);
            fragment.updateStatus();
            return;
        }

        // Each product is saved together with the code that unlocked it.
        HydrationState state = AnalyticsLogger.getState();
        for (ProductSku product : unlockedProducts) {
            AppHelper.savePromoPurchase(fragment.requireContext(), state.data, state.config, product, code);
        }
        {
            // Asks UpdatePeripheryService, with the UPDATE_ALL_WIDGETS and
            // UPDATE_PERMA_NOTIFICATION extras, to refresh widgets and the persistent notification
            // for the new entitlements.
            Bundle extras = ReminderBundles.create("UPDATE_ALL_WIDGETS", "UPDATE_PERMA_NOTIFICATION", true, true);
            Context mContext = fragment.requireContext();
            mContext.getApplicationContext().startService(UpdatePeripheryService.createIntent(mContext, extras));
        }

        // Lets the host redraw its content before the success snackbar, whose updateStatus then
        // lists the newly unlocked products.
        fragment.host.onResumeContent();

        fragment.showSnackbar(R.string.Promo_code_success);
    }
}
