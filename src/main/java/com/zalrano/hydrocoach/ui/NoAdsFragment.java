/*
 * Shows the screen that sells the "no_ads" product and runs its purchase through the shared
 * BillingHelper. onCreate registers this fragment as the helper's purchase listener and starts
 * setup. A successful setup queries the "no_ads" inventory, and the loaded item's cleaned title
 * and price are written onto the button built in onCreateView. A finished purchase stores flags in
 * AppSettings, logs the purchase and shows a thank-you dialog. onDestroy disposes the helper and
 * recycles the background bitmap. productPrice carries the cleaned title from the inventory step
 * to the purchase step.
 */
package com.zalrano.hydrocoach.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.BillingHelper;
import com.zalrano.hydrocoach.BillingSetupListener;
import com.zalrano.hydrocoach.InventoryListener;
import com.zalrano.hydrocoach.PurchaseItem;
import com.zalrano.hydrocoach.PurchaseListener;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.BitmapHelper;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.DialogUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;

public class NoAdsFragment extends Fragment implements BillingSetupListener,
        InventoryListener, PurchaseListener {

    public static NoAdsFragment newInstance() {
        return new NoAdsFragment();
    }

    /**
     * Despite its name, this holds the store title with the app-name suffixes removed, not a
     * price. It stays null until an inventory load supplies a non-empty title.
     */
    private String productPrice;
    private Bitmap backgroundBitmap;
    /**
     * Looked up by id in the host's fragment manager during onCreate, so the drawer must already
     * be added there.
     */
    private NavigationDrawerFragment drawerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before setup, so purchase results reach onPurchaseFinished on this fragment.
        BillingHelper.getInstance(getActivity()).purchaseListener = this;
        BillingHelper.getInstance(getActivity()).startSetup(this);
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    private Tracker tracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tracker = ((MainApplication) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        View v = inflater.inflate(R.layout.fragment_noads, container, false);

        noAdsButton = (Button) v.findViewById(R.id.btnNoAds);
        noAdsButton.setOnClickListener(new NoAdsButtonClickListener(this));

        // Checks drawer position 6 directly, without notifying the host, and skips the call when 6
        // is already selected.
        if (drawerFragment.selectedPosition != 6) {
            drawerFragment.setSelectedPosition(6);
        }
        //set background image
        try {
            View decorView = getActivity().getWindow().findViewById(android.R.id.content);
            int mWidth = decorView.getWidth();
            int mHeight = decorView.getHeight() - (int) DeviceUtils.getSystemBarHeight(getActivity());
            // The decode is sampled down to the content area, minus the system bar height. For
            // example, a 1080x1920 content view with a 72 px bar asks for 1080x1848.
            backgroundBitmap = BitmapHelper.decodeSampledBitmapFromResource(getResources(), R.drawable.bg_photo_3, mWidth, mHeight);
            ((ImageView) v.findViewById(R.id.imgBackground)).setImageBitmap(backgroundBitmap);
        } catch (Exception e) {
            // On any failure, a partly built bitmap is freed and a plain color is used instead of
            // the photo.
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            v.setBackgroundColor(getResources().getColor(R.color.basic_red));
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view on every resume. The next line casts the host to MainActivity and
        // reports section 6, so this fragment only works inside MainActivity.
        tracker.setScreenName(NoAdsFragment.class.getSimpleName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
        ((MainActivity)getActivity()).onSectionAttached(6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Closes the billing connection opened in onCreate; the background bitmap is recycled just
        // above.
        BillingHelper.getInstance(getActivity()).dispose();
    }

    @Override
    public final void onSetupFinished(boolean result) {
        // A failed setup sends no query, so the button keeps the text from the layout.
        if (result) {
            BillingHelper.getInstance(getActivity()).queryInventory(Arrays.asList("no_ads"), this);
        }
    }

    @Override
    public final void onInventoryLoaded(boolean success, List<PurchaseItem> items) {
        // Uses only the first "no_ads" item; break stops the loop there.
        if (success && items != null) {
            for (PurchaseItem item : items) {
                if ("no_ads".equals(item.sku)) {
                    String localizedName;
                    Resources res = getResources();
                    // Removes " (" + store_name_drink_reminder + ")" and the same form of
                    // store_name_drink_water from the title. For example, "No Ads (Name)" becomes
                    // "No Ads".
                    if (!TextUtils.isEmpty(item.title)) {
                        String name = item.title;
                        String postFixDrinkReminder = " (" +
                                res.getString(R.string.store_name_drink_reminder) + ")";
                        String postFixDrinkWater = " (" +
                                res.getString(R.string.store_name_drink_water) + ")";
                        localizedName = name.replace(postFixDrinkReminder, "");
                        localizedName = localizedName.replace(postFixDrinkWater, "");
                    } else {
                        // The title is empty here, so the later isEmpty checks leave productPrice
                        // and the button unchanged.
                        localizedName = item.title;
                    }
                    if (!TextUtils.isEmpty(localizedName)) {
                        productPrice = localizedName;
                    }
                    // The button changes only when both parts exist. For example, "No Ads" and
                    // "1.49" give "No Ads - 1.49".
                    if (!TextUtils.isEmpty(localizedName) && !TextUtils.isEmpty(item.price)) {
                        noAdsButton.setText(String.format("%s - %s", localizedName, item.price));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onPurchaseFinished(String productId, boolean success, String purchaseError) {
        // Results for other product ids are ignored, since other screens may share the same
        // BillingHelper.
        if ("no_ads".equals(productId)) {
            if (success) {
                if (productId.equals("no_ads")) {
                    // The value sent to analytics is fixed at 1.49 whatever price the store
                    // showed. productPrice is null if no inventory was loaded.
                    AnalyticsTracker.getInstance(getActivity()).trackPurchase(productPrice, productId, 1.49);
                    AppSettings.getInstance(getActivity()).setNoAdsPurchased(true);
                    AppSettings.getInstance(getActivity()).setPurchaseTime(System.currentTimeMillis());
                    DialogUtils.showThanksForPurchaseDialog(getActivity(), productPrice, drawerFragment);
                }

            } else if (!TextUtils.isEmpty(purchaseError)) {
                // The error dialog appears only when the store gave a message; a failure with an
                // empty message stays silent.
                DialogUtils.showErrorDialog(getActivity(), "Upgrade", purchaseError);
            }
        }
    }

    //ui elements
    private Button noAdsButton;
}
