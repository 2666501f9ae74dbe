/*
 * Fragment where a user types a promotion code. While it lives, it keeps the latest promo-code
 * entry from the database. Redeem checks the typed code against that entry and unlocks the
 * matching products through AppConfig.Purchases.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserEntitlements;
import com.zalrano.hydrocoach.util.LogTags;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * The promotion code page of the older settings (SettingsActivity). A code unlocks only what the user's promo-code
 * entry in the database grants for it, while the entry's validUntil (day.month.year) has not passed, and only through
 * the unlock of the app's promo code pages (AppConfig.Purchases.unlockProduct, i.e. AppHelper.savePromoPurchase).
 */
public class PromotionCodeFragment extends Fragment implements ValueEventListener {

    /**
     * Built from this class by LogTags and used as the page's tag when it is shown.
     */
    public static final String TAG = LogTags.forClass(PromotionCodeFragment.class);

    /**
     * Null until the first snapshot arrives, and null again if the entry is missing.
     */
    private UserEntitlements promoCodeInfo;
    private EditText promoCodeInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_promo_code, container, false);
        // No progress is shown at any point; the spinner starts and stays hidden.
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        promoCodeInput = (EditText) root.findViewById(R.id.promo_code_text);
        // Every check runs on the button press; typing itself checks nothing.
        root.findViewById(R.id.redeem_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        // Registered when the view is built and removed in onDestroy, so a snapshot can arrive
        // while the user types.
        FirebaseRefs.getPromoCodeRef().addValueEventListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        FirebaseRefs.getPromoCodeRef().removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // Each change replaces the entry outright, so a redeem always checks the latest codes.
        promoCodeInfo = dataSnapshot.getValue(UserEntitlements.class);
    }

    /**
     * An error leaves the last entry in place, or null if none arrived.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
    }

    private void submitCode() {
        // Trimmed, so a code pasted with spaces around it still matches.
        String code = promoCodeInput.getText().toString().trim();
        // An empty code gets its own message before the entry is even read.
        if (TextUtils.isEmpty(code)) {
            promoCodeInput.setError(getString(R.string.preference_promotion_code_empty_message));
            return;
        }
        ArrayList<String> productIds = new ArrayList<>();
        DateTime validUntil = null;
        try {
            // validUntil reads day.month.year, so parts[0] is the day, parts[1] the month and
            // parts[2] the year. withDate takes them as year, month, day.
            String[] parts = promoCodeInfo.getValidUntil().trim().split("\\.");
            // The time starts at midnight, and withDate keeps that time.
            validUntil = new DateTime().withTimeAtStartOfDay().withDate(Integer.valueOf(parts[2]), Integer.valueOf(parts[1]), Integer.valueOf(parts[0]));
        } catch (Exception e) {
            // no entry, or no readable validUntil: no code is valid
        }
        // A null promoCodeInfo, a missing validUntil, or one without three numbers makes the code
        // above throw and leaves validUntil null. No code is then accepted, so promoCodeInfo is
        // non-null whenever the checks below run.
        if (AppConfig.Purchases.isInitialized() && validUntil != null
                && !DateTime.now().isAfter(validUntil.withMillisOfDay(validUntil.millisOfDay().getMaximumValue()))) {
            // Checked in order: if one code matches both pro and ads, only pro_upgrade is
            // unlocked, and a matched pro or ads code never also unlocks themes.
            if (TextUtils.equals(code, promoCodeInfo.getPro())) {
                productIds.add("pro_upgrade");
            } else if (TextUtils.equals(code, promoCodeInfo.getAds())) {
                productIds.add("no_ads");
            } else {
                // Each theme is tested on its own, so the all-themes code unlocks all three
                // themes, while a code that matches two single theme codes unlocks both.
                if (TextUtils.equals(code, promoCodeInfo.getAllThemes()) || TextUtils.equals(code, promoCodeInfo.getThemeBubble())) {
                    productIds.add("cuptheme_bubble");
                }
                if (TextUtils.equals(code, promoCodeInfo.getAllThemes()) || TextUtils.equals(code, promoCodeInfo.getThemeCrunch())) {
                    productIds.add("cuptheme_crunch");
                }
                if (TextUtils.equals(code, promoCodeInfo.getAllThemes()) || TextUtils.equals(code, promoCodeInfo.getThemePinki())) {
                    productIds.add("cuptheme_pinki");
                }
            }
        }
        // An empty list covers an unknown code, an expired or unreadable entry, and purchases not
        // yet initialized; all show the same message.
        if (productIds.isEmpty()) {
            promoCodeInput.setError(getString(R.string.preference_promotion_code_invalid_code_message));
            return;
        }
        for (String productId : productIds) {
            // One unlock per product, each carrying the source "redeem_code" and the code typed.
            AppConfig.Purchases.getInstance().unlockProduct(getActivity(), productId, true, "redeem_code", code);
        }
        // The toast shows after all unlock calls return; nothing here checks their outcome.
        Toast.makeText(getActivity(), R.string.preference_promotion_code_successful_redeemed_title, Toast.LENGTH_SHORT).show();
    }
}
