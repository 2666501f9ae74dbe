/*
 * Sells the pro upgrade through a ViewPager of feature pages with an underline indicator, a
 * purchase button and a billing flow on the shared BillingHelper. onCreate decides whether billing
 * starts at all: only when the no-ads flag is set or some cup type is in use. These two flags also
 * pick the button label and the SKU to query. After setup, onInventoryLoaded adds the price to the
 * button, and onPurchaseFinished stores the purchase flags, logs the purchase and thanks the user.
 * An optional section argument picks a page after the view is built.
 */
package com.zalrano.hydrocoach.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.adapter.ProFragmentAdapter;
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
import com.zalrano.hydrocoach.util.intake.IntakeManager;
import com.zalrano.hydrocoach.util.pageindicator.UnderlinePageIndicator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Arrays;
import java.util.List;

import app.sync.AmountCalculator;

public class ProFragment extends Fragment implements BillingSetupListener,
        InventoryListener, PurchaseListener {

    private static final String PRO_SECTION = "arg_pro_section";

    /**
     * The section reaches onCreateView through the arguments; a value above 0 is passed to
     * ProPageSelectRunnable.
     */
    public static ProFragment newInstance(int section) {
        ProFragment fragment = new ProFragment();
        Bundle args = new Bundle();
        args.putInt(PRO_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasProEntry becomes true at the first cup type marked as used; an empty list leaves it
        // false.
        List<AmountCalculator> containerTypes = IntakeManager.getInstance().getCupTypes(getActivity());
        for (AmountCalculator containerType : containerTypes) {
            if (AppSettings.getInstance(getActivity()).isCupTypeUsed(containerType.id)) {
                hasProEntry = true;
                break;
            }
        }
        // isPro mirrors the no-ads purchase flag, not the pro flag.
        isPro = AppSettings.getInstance(getActivity()).isNoAdsPurchased();
        // With neither flag, no setup starts, so no inventory or purchase callbacks reach this
        // fragment and the button keeps the download label.
        if (isPro || hasProEntry) {
            BillingHelper.getInstance(getActivity()).purchaseListener = this;
            BillingHelper.getInstance(getActivity()).startSetup(this);
        }
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    private Tracker tracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tracker = ((MainApplication) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);

        View v = inflater.inflate(R.layout.fragment_pro, container, false);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        ProFragmentAdapter proAdapter = new ProFragmentAdapter(getChildFragmentManager(), getActivity());
        pager = (ViewPager) v.findViewById(R.id.pager);
        pager.setAdapter(proAdapter);

        UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) v.findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setCurrentItem(0);
        pageIndicator.setFades(false);

        proButton = (Button) v.findViewById(R.id.btnDownloadPro);
        // Users with neither flag see the download label; all others see the lock-dialog title,
        // upper-cased.
        if (!isPro && !hasProEntry) {
            buttonLabel = getString(R.string.get_pro_download_button).trim().toUpperCase();
        } else {
            buttonLabel = getString(R.string.pro_lock_dialog_title).trim().toUpperCase();
        }
        proButton.setText(buttonLabel);
        proButton.setOnClickListener(new ProButtonClickListener(this));

        //set background image
        try {
            View decorView = getActivity().getWindow().findViewById(android.R.id.content);
            int mWidth = decorView.getWidth();
            int mHeight = decorView.getHeight() - (int) DeviceUtils.getSystemBarHeight(getActivity());
            // Same sampling as on the no-ads screen, using a different photo. For example,
            // 1080x1920 content with a 72 px bar gives 1080x1848.
            backgroundBitmap = BitmapHelper.decodeSampledBitmapFromResource(getResources(), R.drawable.bg_photo_2, mWidth, mHeight);
            ((ImageView) v.findViewById(R.id.imgBackground)).setImageBitmap(backgroundBitmap);
        } catch (Exception e) {
            // On any failure, a partly built bitmap is freed and a plain color is used instead.
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            v.setBackgroundColor(getResources().getColor(R.color.basic_red));
        }

        //check for selected section
        Bundle args = getArguments();
        if (args != null) {
            int section = args.getInt(PRO_SECTION, -1);
            // The Handler is created on the thread that builds the view, so the runnable runs on
            // that thread's queue after onCreateView returns and the pager is attached. Values 0
            // and -1 leave the first page.
            if (section > 0) {
                new Handler().post(new ProPageSelectRunnable(this, section));
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName(ProFragment.class.getSimpleName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Disposes the helper even when onCreate never started setup.
        BillingHelper.getInstance(getActivity()).dispose();
    }

    @Override
    public final void onSetupFinished(boolean result) {
        if (result) {
            try {
                // Users with the no-ads flag are offered "pro_only"; everyone else who got this
                // far is offered "pro_upgrade".
                if (isPro) {
                    BillingHelper.getInstance(getActivity()).queryInventory(Arrays.asList("pro_only"), this);
                } else {
                    BillingHelper.getInstance(getActivity()).queryInventory(Arrays.asList("pro_upgrade"), this);
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the query is sent to crash reporting instead of
                // ending the screen.
                FirebaseCrash.report(e);
            }
        }
    }

    @Override
    public final void onPurchaseFinished(String productId, boolean success, String purchaseError) {
        if ("pro_only".equals(productId)
                || "pro_upgrade".equals(productId)) {
            if (success) {
                AppSettings.getInstance(getActivity()).setProPurchased(true);
                // "pro_upgrade" also sets the no-ads flag, while "pro_only" sets only the pro
                // flag.
                if ("pro_upgrade".equals(productId)) {
                    AppSettings.getInstance(getActivity()).setNoAdsPurchased(true);
                }
                AppSettings.getInstance(getActivity()).setPurchaseTime(System.currentTimeMillis());
                // buttonLabel serves as the product name. The analytics value is fixed at 2.00 for
                // "pro_only" and 3.50 for "pro_upgrade".
                AnalyticsTracker.getInstance(getActivity()).trackPurchase(buttonLabel, productId, "pro_only".equals(productId) ? 2.00 : 3.50);
                DialogUtils.showThanksForPurchaseDialog(getActivity(), buttonLabel, drawerFragment);
            } else if (!TextUtils.isEmpty(purchaseError)) {
                DialogUtils.showErrorDialog(getActivity(), "Upgrade", purchaseError);
            }
        }
    }

    @Override
    public final void onInventoryLoaded(boolean success, List<PurchaseItem> items) {
        if (success && items != null) {
            // The loop does not stop at a match, so each matching item rewrites the label and the
            // text, and the last one wins.
            for (PurchaseItem item : items) {
                if ("pro_only".equals(item.sku) || "pro_upgrade".equals(item.sku)) {
                    buttonLabel = getString(R.string.nav_title_pro).trim().toUpperCase();
                    if (!TextUtils.isEmpty(buttonLabel) && !TextUtils.isEmpty(item.price)) {
                        // For example, a label of "PRO" and a price of "3.50" set the button to
                        // "PRO - 3.50".
                        proButton.setText(String.format("%s - %s", buttonLabel, item.price));
                    }
                }
            }
        }
    }

    //data
    private String buttonLabel;
    private Bitmap backgroundBitmap;
    private NavigationDrawerFragment drawerFragment;
    /**
     * isPro and hasProEntry are set once in onCreate and decide the setup, the label and the
     * queried SKU.
     */
    boolean isPro;
    boolean hasProEntry;

    //ui elements
    private Button proButton;
    /**
     * Assigned in onCreateView and visible to other classes in this package.
     */
    ViewPager pager;
}
