/*
 * Lists cup themes in a tabbed pager, lets the user pick a cup or buy a theme that is not yet
 * available, and reconciles billing results with stored purchase state. onCreate wires the pager
 * and tabs, registers with BillingHelper and requests a sync. When billing is ready, an inventory
 * query runs; onThemesLoaded and onPurchasesLoaded each set a flag, and applyPurchaseState does
 * its work only once both flags are set. That step stores purchase state, queues purchases for
 * sync, then either rebuilds the tabs or slides the purchase bar in or out for the selected theme.
 * startedForResult decides whether a picked cup opens CupActivity or is returned to the caller.
 */
package com.zalrano.hydrocoach.ui;

import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.BillingHelper;
import com.zalrano.hydrocoach.BillingSetupListener;
import com.zalrano.hydrocoach.InventoryListener;
import com.zalrano.hydrocoach.PurchaseItem;
import com.zalrano.hydrocoach.PurchaseListener;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.cup.CupRegistry;
import com.zalrano.hydrocoach.share.cup.LevelComparator;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.sync.SyncListener;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.CancelClickListener;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.DialogUtils;
import com.zalrano.hydrocoach.util.PositiveClickListener;
import com.zalrano.hydrocoach.util.intake.IntakeManager;
import com.zalrano.hydrocoach.util.intake.IntakeUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for billing setup, inventory, purchase and sync events, and as the click
 * target for the theme fragments.
 */
public class CupsActivity extends AppCompatActivity implements BillingSetupListener,
        InventoryListener, PurchaseListener,
        SyncListener, CupActivityCallbacks {

    /**
     * Read from the startcupactivity extra or from saved state, defaulting to true. When true, an
     * available cup opens CupActivity. When false, the pick is returned with setResult and the
     * activity finishes.
     */
    private boolean startedForResult;

    // views
    ViewPager themesViewPager;
    private ThemesPagerAdapter themesAdapter;
    TabLayout themesTabLayout;

    private FrameLayout purchaseLayout;
    private Button purchaseButton;
    /**
     * Records whether the purchase bar was last animated in, so applyPurchaseState animates only
     * when availability and visibility disagree.
     */
    boolean purchaseLayoutShown = false;

    // data
    LevelComparator selectedCupTheme;
    // billing
    private boolean purchasesChecked = false;
    /**
     * Both flags are set even when their callback reports failure, so reconciliation still runs
     * with whatever items were gathered.
     */
    private boolean themesFetched = false;
    /**
     * Filled by onThemesLoaded with each item that has a non-empty sku, whatever its prefix.
     */
    private List<PurchaseItem> availableThemes = new ArrayList<>();
    /**
     * Set whenever stored and billing purchase state differ. Nothing here clears it, so once true
     * it stays true.
     */
    private boolean purchaseChanged = false;

    // animations
    private ObjectAnimator showPurchaseAnimator = null;
    /**
     * The show and hide animators are built on first use and then reused.
     */
    private ObjectAnimator hidePurchaseAnimator = null;

    private ObjectAnimator shakeAnimator = null;

    // position of the cup theme with the given sku, or 0 if none matches
    static int getThemePosition(CupsActivity activity, String sku) {
        // A null or empty sku returns 0 without searching, and the first theme whose sku matches
        // wins. Example: skus [null, "cuptheme_a"] give 1 for "cuptheme_a" and 0 for "x", the same
        // result as the first theme.
        if(!TextUtils.isEmpty(sku)) {
            for(int i = 0; i < IntakeManager.getInstance().getCupThemes(activity).size(); i++) {
                if(sku.equals(IntakeManager.getInstance().getCupThemes(activity).get(i).sku)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Static entry point that forwards to the private instance method.
     */
    static void refreshThemeTabs(CupsActivity activity, String skuToSelect) {
        activity.refreshThemeTabs(skuToSelect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cups);
        // The first theme is selected initially, so the theme list must not be empty or get(0)
        // throws.
        selectedCupTheme = IntakeManager.getInstance().getCupThemes(this).get(0);

        // After recreation, saved state takes precedence over the launch intent;
        // onSaveInstanceState writes the same key.
        Intent intent = savedInstanceState == null ? getIntent() : null;
        Bundle extras = savedInstanceState != null ? savedInstanceState : intent != null ? intent.getExtras() : null;
        if(extras != null) {
            this.startedForResult = extras.getBoolean("com.zalrano.hydrocoach.startcupactivity", true);
        } else this.startedForResult = true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        purchaseLayout = (FrameLayout) findViewById(R.id.purchase_theme_layout);
        // Cleared so the first applyPurchaseState call decides whether the bar slides in.
        purchaseLayoutShown = false;

        purchaseButton = (Button) findViewById(R.id.purchase_theme_button);
        purchaseButton.setOnClickListener(new PurchaseButtonListener(this));

        // themes view pager
        themesViewPager = (ViewPager) findViewById(R.id.themes_viewpager);
        themesAdapter = new ThemesPagerAdapter(this, getSupportFragmentManager());
        themesViewPager.setAdapter(themesAdapter);

        themesTabLayout = (TabLayout) findViewById(R.id.themes_tablayout);
        themesTabLayout.setupWithViewPager(themesViewPager);
        themesTabLayout.setOnTabSelectedListener(new TabSelectedListener(this));

        themesViewPager.a(new PageChangeListener2(this));

        // billing
        BillingHelper.getInstance(this).listener = this;
        // With this activity registered, onBillingReady starts the inventory query and
        // onPurchaseResult receives purchase outcomes.
        BillingHelper.getInstance(this).addPurchaseListener(this);

        NetworkUtil.requestSync(this, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // In caller mode the activity instead cancels and finishes, so the caller receives
                // RESULT_CANCELED.
                if(this.startedForResult) {
                    android.support.v4.app.ca.a(this);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // from billing purchase result
        if(!BillingHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            // BillingHelper consumes results from its own purchase flow; only results it does not
            // handle reach the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // NOTE Animations.

    final void showPurchaseLayout() {
        if(showPurchaseAnimator == null) {
            // Slides the bar from its full height below the resting position up to 0 over 150 ms.
            showPurchaseAnimator = ObjectAnimator.ofFloat(purchaseLayout, "translationY", new float[] { getResources().getDimensionPixelSize(R.dimen.purchase_layout_height), 0f });
            showPurchaseAnimator.setInterpolator(android.support.v4.view.b.e.a(0.2f));
            showPurchaseAnimator.setDuration(150L);
        }
        showPurchaseAnimator.start();

        // The flag changes when the animation starts, not when it ends.
        purchaseLayoutShown = true;
    }

    final void hidePurchaseLayout() {
        if(hidePurchaseAnimator == null) {
            // The reverse slide, from 0 down by the bar height.
            hidePurchaseAnimator = ObjectAnimator.ofFloat(purchaseLayout, "translationY", new float[] { 0f, getResources().getDimensionPixelSize(R.dimen.purchase_layout_height) });
            hidePurchaseAnimator.setInterpolator(android.support.v4.view.b.e.a(0.2f));
            hidePurchaseAnimator.setDuration(150L);
        }
        hidePurchaseAnimator.start();

        purchaseLayoutShown = false;
    }

    final void updatePurchaseButton() {
        String label = null;
        CupRegistry cupRegistry = CupRegistry.getInstance();
        String cupThemeSKU = selectedCupTheme.sku;
        // A label is used only when the selected theme has a sku and the registry already holds a
        // price for it, which onThemesLoaded fills in.
        if(!TextUtils.isEmpty(cupThemeSKU) && cupRegistry.labels != null && cupRegistry.labels.containsKey(cupThemeSKU)) {
            label = cupRegistry.labels.get(cupThemeSKU);
        }

        if(TextUtils.isEmpty(label)) {
            // Without a label the text is the buy string plus the theme name. With one it becomes,
            // for example, the buy string, then "Ocean: $0.99".
            purchaseButton.setText(String.format("%s %s", getString(R.string.buy), selectedCupTheme.name));
        } else {
            purchaseButton.setText(String.format("%s %s: %s", getString(R.string.buy), selectedCupTheme.name, label));
        }
    }

    // NOTE Callback implementations.

    @Override
    public final void onThemeClicked(View view, int cupThemeId, int cupTypeId) {
        // check if theme is purchased
        LevelComparator cupTheme = CupRegistry.getInstance().themes.get(cupThemeId);
        // Availability decides between opening or returning the cup and shaking the purchase
        // button.
        boolean available = IntakeUtils.isThemeAvailable(this, cupTheme);

        if(available) {
            // start cup activity
            if(this.startedForResult) {
                ActivityOptions transitionOptions = null;
                // The shared-element transition from the tapped cup image is built only on devices
                // that support scene transitions.
                if (DeviceUtils.supportsSceneTransition()) {
                    transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this, view.findViewById(R.id.cup_image), getResources().getString(R.string.scene_transition_cup_type));
                }

                Intent intent = new Intent(this, CupActivity.class);
                // The cup type and theme ids are passed as extras, and the result comes back under
                // request code 1009.
                intent.putExtra("com.zalrano.hydrocoach.mode", 2);
                intent.putExtra("com.zalrano.hydrocoach.cuptypeid", cupTypeId);
                intent.putExtra("com.zalrano.hydrocoach.themeid", cupThemeId);
                if (transitionOptions != null && DeviceUtils.supportsSceneTransition()) {
                    startActivityForResult(intent, 1009, transitionOptions.toBundle());
                } else {
                    startActivityForResult(intent, 1009);
                }
            } else {
                // return the picked cup to the caller
                Intent data = new Intent();
                // The caller receives the chosen type and theme ids under result keys.
                data.putExtra("com.zalrano.hydrocoach.result.cuptypeid", cupTypeId);
                data.putExtra("com.zalrano.hydrocoach.result.cupthemeid", cupThemeId);
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            // animate purchase button
            if(shakeAnimator == null) {
                // Rocks the button between -5 and 5 degrees and back to 0 over 750 ms, pointing
                // the user to the purchase.
                shakeAnimator = ObjectAnimator.ofFloat(purchaseButton, "rotation", new float[] { 0f, -5.0f, 5.0f, -5.0f, 5.0f, -5.0f, 0.0f });
                shakeAnimator.setInterpolator(android.support.v4.view.b.e.a(0.2f));
                shakeAnimator.setDuration(750L);
            }
            shakeAnimator.start();
        }
    }

    @Override
    public final void onBillingReady(boolean success) {
        if(success) {
            // On failure no query runs, so neither loaded flag is set and applyPurchaseState never
            // does its work.
            BillingHelper.getInstance(this).queryInventory(CupRegistry.getInstance().themeResources, this);
        }
    }

    @Override
    public final void onThemesLoaded(boolean success, List<PurchaseItem> items) {
        // available themes callback
        if(success && items != null) {
            for (PurchaseItem item : items) {
                if(!TextUtils.isEmpty(item.sku)) {
                    // remember the price label of cup theme skus
                    CupRegistry cupRegistry = CupRegistry.getInstance();
                    String sku = item.sku;
                    String price = item.price;
                    // Only skus with the cuptheme_ prefix and a non-empty price are stored as
                    // labels. The map is created on first use.
                    if(!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(price) && sku.startsWith("cuptheme_")) {
                        if(cupRegistry.labels == null) {
                            cupRegistry.labels = new HashMap<>();
                        }
                        cupRegistry.labels.put(sku, price);
                    }
                    // update purchase button: since we now have a label to show
                    if(!TextUtils.isEmpty(selectedCupTheme.sku) && selectedCupTheme.sku.equals(item.sku)) {
                        // The button text is refreshed at once when the priced item is the
                        // selected theme.
                        updatePurchaseButton();
                    }
                    availableThemes.add(item);
                }
            }
        }

        themesFetched = true;
        applyPurchaseState();
    }

    @Override
    public final void onPurchasesLoaded(boolean success, List<PurchaseItem> items) {
        // user purchased themes callback
        if(success && items != null) {
            for (PurchaseItem item : items) {
                // Stored state is compared with billing's before billing's value overwrites it, so
                // any difference marks the tabs as outdated.
                boolean purchased = AppSettings.getInstance(this).isPurchased(item.sku);
                if(purchased != item.purchased) {
                    purchaseChanged = true;
                }

                AppSettings.getInstance(this).setPurchased(item.sku, item.purchased, item.packageName);
            }
        }

        purchasesChecked = true;
        applyPurchaseState();
    }

    private void applyPurchaseState() {
        // apply purchase state after available and user purchases are checked
        if(purchasesChecked && themesFetched) {
            // The running app's package name is used to check which stored purchases belong to
            // this app.
            String packageName = this.getApplicationContext().getPackageName();
            List<PurchaseItem> itemsToSync = new ArrayList<>();

            for (PurchaseItem item : availableThemes) {

                // check if theme is purchased
                boolean purchased;
                if(AppSettings.getInstance(this).isPurchased(item.sku)) {
                    purchased = true;
                    // get the package name
                    item.packageName = AppSettings.getInstance(this).preferences.getString(String.format("package_purchased_%s", item.sku), null);
                } else {
                    purchased = false;
                    item.packageName = packageName; // we will assume the purchase is valid and use current package name
                }

                // check if this package is allowed to perform those purchases
                if(!TextUtils.isEmpty(item.packageName) && item.packageName.equals(packageName)) {
                    // apply purchased state
                    AppSettings.getInstance(this).setPurchased(item.sku, item.purchased, packageName);

                    // Only items whose package matches the running app get here. The stored state
                    // is overwritten with the item's state, and a difference from the earlier
                    // stored value marks the tabs as outdated.
                    if(purchased != item.purchased) {
                        purchaseChanged = true;
                    }

                    // sync purchase
                    long purchaseUpdatedAt = AppSettings.getInstance(this).getPurchaseUpdatedAt(item.sku);
                    // skip purchases that carry the sentinel timestamp
                    if (purchaseUpdatedAt != -5364666000000L) {
                        itemsToSync.add(item);
                    }
                }
            }

            // All matching items are sent in one sync call, made only when the batch is not empty.
            if(itemsToSync.size() > 0) {
                NetworkUtil.syncPurchases(this, itemsToSync);
            }

            // check if tab layout is outdated
            if(purchaseChanged) {
                IntakeManager.getInstance().dirty = false;
                // Tabs are rebuilt and the current theme is kept selected by its sku. Otherwise
                // only the purchase bar's visibility is corrected.
                refreshThemeTabs(selectedCupTheme.sku);
            } else {
                // check if we have to hide or show the purchase button
                if(purchaseLayoutShown && IntakeUtils.isThemeAvailable(this, selectedCupTheme)) {
                    // hide purchase layout if shown
                    hidePurchaseLayout();
                } else if(!purchaseLayoutShown && !IntakeUtils.isThemeAvailable(this, selectedCupTheme)) {
                    // show the layout again
                    showPurchaseLayout();
                }
            }
        }
    }

    private void refreshThemeTabs(String skuToSelect) {
        // data is outdated (e.g. new purchase)
        try {
            themesAdapter.dataDirty = false; // mark as not dirty
            // The adapter is notified first so the tabs rebuilt from it match the new data.
            themesAdapter.notifyDataSetChanged(); // update

            // Tab selection is posted to run on a later pass of this thread's looper, after the
            // rebuild has been applied.
            themesTabLayout.setTabsFromPagerAdapter(themesAdapter);
            (new Handler()).post(new SelectTabTask(this, skuToSelect));
        } catch (Exception ex) {
            // Failures are logged with the sku and which of the adapter and tab layout is null,
            // then reported without rethrowing.
            FirebaseCrash.log("skuToSelect= " + skuToSelect);
            FirebaseCrash.log("mAdapter is null: "+ (themesAdapter == null ? "true" : "false"));
            FirebaseCrash.log("mTabLayout is null: "+ (themesTabLayout == null ? "true" : "false"));
            FirebaseCrash.report(ex);
        }
    }

    @Override
    public final void onPurchaseResult(String sku, boolean success, String errorMessage) {

        String.format("purchase %s: %s", success ? "successful" : "failed", sku);

        LevelComparator purchasedTheme = null;

        if(!TextUtils.isEmpty(sku)) {
            // try to find the theme and purchase
            for(int i = 0; i < CupRegistry.getInstance().themes.size(); i++) {
                // Themes are walked by index through keyAt, and the first theme whose sku matches
                // is taken.
                LevelComparator cupTheme = CupRegistry.getInstance().themes.get(CupRegistry.getInstance().themes.keyAt(i));

                if(cupTheme != null && !TextUtils.isEmpty(cupTheme.sku) && cupTheme.sku.equals(sku)) {
                    purchasedTheme = cupTheme;
                    break;
                }
            }
        }


        // Falls back to "Theme" when no registered theme has this sku.
        String dialogName = purchasedTheme != null ? purchasedTheme.name : "Theme";

        if(success) {
            AnalyticsTracker.getInstance(this).trackPurchase(dialogName, sku, 0.5);

            // user cup theme is now available
            AppSettings.getInstance(this).setPurchased(sku, true, this.getPackageName());

            AppSettings appSettings = AppSettings.getInstance(this);
            long currentTimeMillis = System.currentTimeMillis();
            // The purchase time is kept in the settings field and also under a per-sku preferences
            // key.
            appSettings.purchaseUpdatedAt = currentTimeMillis;
            appSettings.preferences.edit().putLong("CupThemePurchaseUpdatedAt_" + sku, currentTimeMillis).apply();
            // sync
            NetworkUtil.syncPurchase(this, sku);

            IntakeManager.getInstance().dirty = false;

            // The OK button and cancelling the dialog both hand the sku to the same callback.
            PurchaseDialogCallback callback = new PurchaseDialogCallback(this, sku);
            (new android.app.AlertDialog.Builder(this))
                    .setTitle(getString(R.string.dialog_purchase_title))
                    .setMessage(String.format(getString(R.string.dialog_purchase_message), dialogName))
                    .setCancelable(true)
                    .setPositiveButton(getString(android.R.string.ok), new PositiveClickListener(callback))
                    .setOnCancelListener(new CancelClickListener(callback))
                    .create()
                    .show();
        } else {
            // Failure feedback goes in order: the billing error text, then a message naming the
            // theme, then a bare toast.
            if(!TextUtils.isEmpty(errorMessage)) {
                DialogUtils.showMessage(this, getString(R.string.dialog_purchase_failed_title), errorMessage);
            } else if(purchasedTheme != null && !TextUtils.isEmpty(purchasedTheme.name)) {
                DialogUtils.showMessage(this, getString(R.string.dialog_purchase_failed_title), getString(R.string.dialog_purchase_failed_message, purchasedTheme.name));
            } else {
                Toast.makeText(this, getString(R.string.dialog_purchase_failed_title), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // NOTE Lifecycle methods.

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the launch mode across recreation; onCreate reads this value ahead of the intent.
        outState.putBoolean("com.zalrano.hydrocoach.startcupactivity", this.startedForResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the billing helper that was set up through getInstance in onCreate.
        BillingHelper.getInstance(this).release();
    }
}
