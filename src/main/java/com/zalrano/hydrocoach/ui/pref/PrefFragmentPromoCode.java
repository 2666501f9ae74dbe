/*
 * Lets the user type a promotion code and, if it matches one of the codes in the promo-code node
 * of the realtime database and that node's expiry date has not passed, unlocks the matching
 * products through AppConfig.Purchases. onCreateView either shows a final resolution panel or
 * wires up the input, shows progress, and starts listening to both the "connected" flag and the
 * promo-code node. onDataChange collects the two values and shows the form once both have arrived.
 * A connectivity broadcast receiver forces the database offline or online as the device network
 * changes, and onDestroy undoes every registration and brings the database back online. Three
 * panels (progress, enter-code form, resolution) are toggled so that one of them is shown at a
 * time.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserEntitlements;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.share.utils.TextFormatter;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.common.util.concurrent.ThemeHelpers;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Implements ValueEventListener so this one object receives both database nodes; onDataChange
 * tells them apart by the snapshot key.
 */
public class PrefFragmentPromoCode extends BasePrefFragment implements ValueEventListener {

	private View rootView;

	private View progressView;
	private ViewGroup enterCodeLayout;
	private EditText promoCodeInput;
	private Button redeemButton;
	private TextView helpText;

	private ViewGroup resolutionLayout;
	private ImageView resolutionIcon;
	private TextView resolutionTitle;
	private TextView resolutionDescription;
	private Button resolutionButton;

	private TextView promoCodeTip;

	/**
	 * Null means no connection state is known yet; the initialization gate in onDataChange waits
	 * for any non-null value, and refreshConnectionState can set it to false before the database
	 * reports.
	 */
	private Boolean connected = null;
	/**
	 * Stays null until the promo-code snapshot arrives; submitCode reads the valid codes and the
	 * expiry date from it.
	 */
	private UserEntitlements promoCodeInfo = null;
	/**
	 * Makes onDataReady run only once, however many later snapshots arrive.
	 */
	private boolean initialized = false;

	public static Fragment newInstance() {
		return new PrefFragmentPromoCode();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_promo_code, container, false);

		rootView = root.findViewById(R.id.root);

		// progress
		progressView = root.findViewById(R.id.progress);

		// enter code
		enterCodeLayout = (ViewGroup) root.findViewById(R.id.enter_code_layout);
		promoCodeInput = (EditText) enterCodeLayout.findViewById(R.id.promo_code_text);
		redeemButton = (Button) enterCodeLayout.findViewById(R.id.redeem_button);
		helpText = (TextView) enterCodeLayout.findViewById(R.id.enter_code_help);

		// resolution
		resolutionLayout = (ViewGroup) root.findViewById(R.id.resolution_layout);
		resolutionIcon = (ImageView) resolutionLayout.findViewById(R.id.resolution_icon);
		resolutionTitle = (TextView) resolutionLayout.findViewById(R.id.resolution_title);
		resolutionDescription = (TextView) resolutionLayout.findViewById(R.id.resolution_description);
		resolutionButton = (Button) resolutionLayout.findViewById(R.id.resolution_button);

		// promo-code tip
		promoCodeTip = (TextView) root.findViewById(R.id.promo_code_tip);
		promoCodeTip.setText(TextFormatter.getFormattedText(root.getContext(), R.string.preference_promotion_code_info));

		// When every product is already owned, no listener or receiver is registered at all, so
		// only the resolution panel is shown.
		if (AppConfig.Purchases.isInitialized() &&
				!AppConfig.Purchases.getInstance().isOffline() &&
				AppConfig.Purchases.getInstance().hasProUpgrade() &&
				AppConfig.Purchases.getInstance().hasAllCupThemes()) {
			// not offline & all possible codes redeemed
			showResolution(getString(R.string.preference_promotion_code_already_earned_all_possible_codes), null);
		} else {
			redeemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitCode();
				}
			});
			promoCodeInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					// The error appears as soon as the field becomes empty, not only on submit.
					if (TextUtils.isEmpty(charSequence)) {
						promoCodeInput.setError(getString(R.string.preference_promotion_code_empty_message));
					} else {
						promoCodeInput.setError(null);
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});
			promoCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// the user is done typing.
						submitCode();
						return true; // consume.
					}
					return false; // pass on to other listeners.
				}
			});

			// Progress is shown first; showMessage inside refreshConnectionState ends in
			// showEnterCodeForm, so an offline start replaces it at once.
			showProgress();

			// check for network connection
			refreshConnectionState();

			// The receiver is registered only in this branch, which is why onDestroy wraps
			// unregisterReceiver in a try.
			getActivity().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

			// get data
			FirebaseRefs.getConnectedRef().addValueEventListener(this);
			// Each listener receives the node's current value first and then every later change,
			// all delivered to onDataChange.
			FirebaseRefs.getPromoCodeRef().addValueEventListener(this);
		}

		return root;
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
		}

		// Removing listeners that were never added, as happens in the resolution branch, is simply
		// a no-op.
		FirebaseRefs.getConnectedRef().removeEventListener(this);
		FirebaseRefs.getPromoCodeRef().removeEventListener(this);

		hideKeyboard();
		// refreshConnectionState may have put the shared database offline, so it is set back
		// online before the screen goes away.
		FirebaseRefs.getDatabase().goOnline();

		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// nothing to do
	}

	@Override
	public String getTitle() {
		return getString(R.string.preference_promotion_code_title);
	}

	@Override
	public String getFragmentName() {
		return "PrefFragmentPromoCode";
	}

	@Override
	public String getParentFragmentName() {
		return "PrefFragmentHelp";
	}

	//region FirebaseValueEventListener
	@Override
	public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

		// Snapshots are routed by their last path segment, "connected" or "promo-code".
		if (TextUtils.equals(dataSnapshot.getKey(), "connected")) {
			Boolean isConnected = dataSnapshot.getValue(Boolean.class);
			// A missing or null value counts as disconnected, which also makes the field non-null
			// for the initialization check.
			this.connected = isConnected != null && isConnected;

			if (!this.connected) {
				// wait until network connection is established
				showMessage(R.string.intro_offline);
			} else {
				// connected
				showEnterCodeForm();
			}
		} else if (TextUtils.equals(dataSnapshot.getKey(), "promo-code")) {
			this.promoCodeInfo = dataSnapshot.getValue(UserEntitlements.class);
		}

		// For example, if the connected snapshot arrives first, the form is shown but
		// initialization waits; once the promo-code snapshot is also in, onDataReady runs exactly
		// once.
		if (!this.initialized
				&& connected != null
				&& promoCodeInfo != null) {
			this.initialized = true;
			onDataReady();
		}
	}

	@Override
	public void onCancelled(@NonNull DatabaseError databaseError) {
		// nothing to do
	}
	//endregion

	//region Connectivity-BroadcastReceiver
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Ignores broadcasts that carry no action.
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			refreshConnectionState();
		}
	};
	//endregion

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	private void refreshConnectionState() {
		// With no network, connected is set to false right away, so submitCode refuses codes
		// without waiting for the database to report.
		if (!isNetworkAvailable()) {
			// not connected, wait for network connection
			FirebaseRefs.getDatabase().goOffline();

			connected = false;

			// not connected
			showMessage(R.string.intro_offline);
		} else {
			// connected
			FirebaseRefs.getDatabase().goOnline();
		}
	}

	private void onDataReady() {
		showEnterCodeForm();
	}

	private void submitCode() {
		// Input is trimmed, so a code made only of spaces counts as empty.
		final String promoCode = promoCodeInput.getText().toString().trim();

		if (!AppConfig.Purchases.isInitialized()) {
			showMessage(R.string.intro_start_now_failed);
			return;
		}

		if (TextUtils.isEmpty(promoCode)) {
			showError(R.string.preference_promotion_code_empty_message);
			return;
		}

		// Every return path below calls showMessage or showError, and both end by showing the form
		// again.
		showProgress();

		if (!connected) {
			showMessage(R.string.intro_offline);
			return;
		}

		// Null here covers a missing node as well as a missing, empty or unparsable date.
		DateTime validUntil = parseValidUntil(promoCodeInfo);
		if (validUntil == null) {
			showMessage(R.string.intro_start_now_failed);
			return;
		}

		// promoCode expired?
		if (DateTime.now().isAfter(
				validUntil.withMillisOfDay(validUntil.millisOfDay()
						.getMaximumValue()))) {
			// The code stays valid through the whole expiry day: a date of 5.3.2031 becomes
			// 23:59:59.999 on that day in the default time zone, and only a later moment counts as
			// expired.
			showError(R.string.preference_promotion_code_invalid_code_message);
			return;
		}

		ArrayList<String> productIds = getProductsForCode(promoCode, promoCodeInfo);

		// An empty list means the text matched none of the stored codes.
		if (productIds == null || productIds.size() == 0) {
			showError(R.string.preference_promotion_code_invalid_code_message);
			return;
		}

		// An all-themes code yields three product ids, and each one is unlocked separately.
		for (String productId : productIds) {
			AppConfig.Purchases.getInstance().unlockProduct(getActivity(), productId, true, "redeem_code", promoCode);
		}

		// The success snackbar is shown after navigating back.
		prefNavigator.navigateBack();
		showMessage(R.string.preference_promotion_code_successful_redeemed_title);
	}

	private void hideKeyboard() {
		try {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							promoCodeInput.getWindowToken(),
							0);
		} catch (Exception e) {
		}
	}

	/**
	 * Codes are compared in a fixed order: pro, then ads, then the themes. Theme checks are
	 * independent, so an all-themes code adds all three ids and a code equal to two theme fields
	 * adds both. TextUtils.equals treats two nulls as equal and null as unequal to any string, so
	 * an absent field never matches the non-empty code that submitCode passes in.
	 */
	private ArrayList<String> getProductsForCode(String promoCode, UserEntitlements promoCodeInfo) {
		ArrayList<String> productIds = new ArrayList<>();

		if (TextUtils.equals(promoCode, promoCodeInfo.getPro())) {
			// PRO
			productIds.add("pro_upgrade");
		} else if (TextUtils.equals(promoCode, promoCodeInfo.getAds())) {
			// AD
			productIds.add("no_ads");

			AppConfig.Purchases.getInstance().unlockProduct(getActivity(), "no_ads", true, "redeem_code", promoCode);
		} else {
			if (TextUtils.equals(promoCode, promoCodeInfo.getAllThemes())
					|| TextUtils.equals(promoCode, promoCodeInfo.getThemeBubble())) {
				productIds.add("cuptheme_bubble");
			}
			if (TextUtils.equals(promoCode, promoCodeInfo.getAllThemes())
					|| TextUtils.equals(promoCode, promoCodeInfo.getThemeCrunch())) {
				productIds.add("cuptheme_crunch");
			}
			if (TextUtils.equals(promoCode, promoCodeInfo.getAllThemes())
					|| TextUtils.equals(promoCode, promoCodeInfo.getThemePinki())) {
				productIds.add("cuptheme_pinki");
			}
		}

		return productIds;
	}

	/**
	 * Expects day.month.year, for example "5.3.2031", which becomes 5 March 2031 at the start of
	 * the day in the default zone. Fewer than three parts or non-numeric parts throw and are
	 * caught, as does an impossible date such as 31.2 from withDate. In those cases the error is
	 * logged and reported, and null is returned. Parts after the third are ignored.
	 */
	private DateTime parseValidUntil(UserEntitlements promoCodeInfo) {
		if (promoCodeInfo == null) return null;

		String validUntil = promoCodeInfo.getValidUntil();
		if (validUntil != null) {
			validUntil = validUntil.trim();
		}

		if (TextUtils.isEmpty(validUntil)) return null;

		DateTime validUntilLocal = null;
		try {
			// format: day.month.year
			String[] validUntilParts = validUntil.split("\\.");
			int day, month, year;
			year = Integer.valueOf(validUntilParts[2]);
			month = Integer.valueOf(validUntilParts[1]);
			day = Integer.valueOf(validUntilParts[0]);

			validUntilLocal = new DateTime().withTimeAtStartOfDay().withDate(year, month, day);
		} catch (Exception e) {
			Logger.error("PrefFragmentPromoCode", "error parsing validUntil from PromoCode: " + validUntil, e);
			ErrorReporter.report(e);
		}

		return validUntilLocal;
	}

	private void showError(@StringRes int stringRes) {
		showError(getString(stringRes));
	}

	private void showError(String message) {
		// The error is attached to the input field, and then the form is made visible so the user
		// can see it.
		promoCodeInput.setError(message);
		showEnterCodeForm();
	}

	private void showMessage(@StringRes int stringRes) {
		showSnackbar(getString(stringRes));
	}

	/**
	 * Every snackbar path ends on the form, or on the resolution panel when everything is owned.
	 */
	private void showSnackbar(String message) {
		hideKeyboard();

		// -1: short duration
		ThemeHelpers.makeSnackbar(rootView, message, -1).show();
		showEnterCodeForm();
	}

	private void showResolution(String title, String description) {
		showResolution(title, description, null);
	}

	private void showResolution(String title, String description, String buttonTitle) {
		showResolution(title, description, buttonTitle, null, null);
	}

	/**
	 * An empty title, description or button text leaves that view's previous text unchanged and
	 * only hides the view; the icon is hidden whenever no drawable is given.
	 */
	private void showResolution(String title, String description, String buttonTitle, @DrawableRes Integer drawable, @ColorRes Integer tintResId) {
		if (!TextUtils.isEmpty(title)) {
			resolutionTitle.setText(title);
		}
		if (!TextUtils.isEmpty(description)) {
			resolutionDescription.setText(description);
		}
		if (!TextUtils.isEmpty(buttonTitle)) {
			resolutionButton.setText(buttonTitle);
		}

		if (drawable != null) {
			if (tintResId != null) {
				Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), drawable));
				wrappedDrawable = wrappedDrawable.mutate();
				resolutionIcon.setImageDrawable(wrappedDrawable);

			} else {
				resolutionIcon.setImageResource(drawable);
			}
		}

		resolutionTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		resolutionDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
		resolutionButton.setVisibility(TextUtils.isEmpty(buttonTitle) ? View.GONE : View.VISIBLE);
		resolutionIcon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);

		progressView.setVisibility(View.GONE);
		enterCodeLayout.setVisibility(View.GONE);
		resolutionLayout.setVisibility(View.VISIBLE);

		promoCodeTip.setVisibility(View.GONE);
	}

	private void showEnterCodeForm() {
		// Unlike the check in onCreateView, this one does not look at isOffline, so owning
		// everything always leads to the resolution panel here.
		if (AppConfig.Purchases.isInitialized()
				&& AppConfig.Purchases.getInstance().hasProUpgrade()
				&& AppConfig.Purchases.getInstance().hasAllCupThemes()) {
			// all possible codes redeemed
			showResolution(getString(R.string.preference_promotion_code_already_earned_all_possible_codes), null);
			return;
		}

		// append the already earned rewards to the help text
		String alreadyEarnedInfo = buildAlreadyEarnedText();
		// The help text is only replaced when something has been earned; otherwise the layout's
		// own text is kept.
		if (!TextUtils.isEmpty(alreadyEarnedInfo)) {
			helpText.setText(
					getString(R.string.preference_promotion_code_desc)
							+ "\n\n"
							+ getString(R.string.preference_promotion_code_already_earned_title)
							+ "\n"
							+ alreadyEarnedInfo
			);
		}

		progressView.setVisibility(View.GONE);
		enterCodeLayout.setVisibility(View.VISIBLE);
		resolutionLayout.setVisibility(View.GONE);

		promoCodeTip.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
		enterCodeLayout.setVisibility(View.GONE);
		resolutionLayout.setVisibility(View.GONE);

		promoCodeTip.setVisibility(View.GONE);
	}

	/**
	 * Builds one "- " line per owned reward. It returns an empty string when purchases are not
	 * initialized or nothing is owned. pro_upgrade also yields the ad-free line, so owning only
	 * pro gives two lines.
	 */
	private String buildAlreadyEarnedText() {
		StringBuilder alreadyEarnedInfo = new StringBuilder();


		if (!AppConfig.Purchases.isInitialized()) {
			return alreadyEarnedInfo.toString();
		}

		if (AppConfig.Purchases.getInstance().hasProduct("pro_upgrade")) {
			alreadyEarnedInfo.append("- ")
					.append(TextFormatter.format(getString(R.string.preference_promotion_code_type_pro_features)))
					.append("\n");
		}
		if (AppConfig.Purchases.getInstance().hasProduct("pro_upgrade")
				|| AppConfig.Purchases.getInstance().hasProduct("no_ads")) {
			alreadyEarnedInfo.append("- ")
					.append(TextFormatter.format(getString(R.string.preference_promotion_code_type_ad_free)))
					.append("\n");
		}

		// The theme lines fill the cuptheme string with a fixed upper-case theme name.
		if (AppConfig.Purchases.getInstance().hasProduct("cuptheme_bubble")) {
			alreadyEarnedInfo.append("- ")
					.append(String.format(getString(R.string.preference_promotion_code_type_cuptheme), "BUBBLE"))
					.append("\n");
		}
		if (AppConfig.Purchases.getInstance().hasProduct("cuptheme_crunch")) {
			alreadyEarnedInfo.append("- ")
					.append(String.format(getString(R.string.preference_promotion_code_type_cuptheme), "CRUNCH"))
					.append("\n");
		}
		if (AppConfig.Purchases.getInstance().hasProduct("cuptheme_pinki")) {
			alreadyEarnedInfo.append("- ")
					.append(String.format(getString(R.string.preference_promotion_code_type_cuptheme), "PINKI"))
					.append("\n");
		}

		return alreadyEarnedInfo.toString();
	}

}
