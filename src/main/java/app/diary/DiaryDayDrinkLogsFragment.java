/*
 * Shows one diary day's drinks as a swipeable list, plus one row per provider, for the DiaryPage
 * found in onCreateView. The page drives it through the DiaryPageController calls, which route
 * drink changes into the EntryListAdapter and, through updateEmptyState, swap the list with an
 * empty view. onCreateView must run first, since every other call uses the host, adapter or views
 * it sets. The backgroundDrawable, the delete icon and the icon sizes are shared with
 * SwipeCallback and GapDecoration, which paint the swipe and animation backgrounds.
 */
package app.diary;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.EntryListAdapter;
import app.dispatch.SwitchRunnable;
import ads.WidgetRequestCodes;
import app.reminder.AnalyticsLogger;
import app.paywall.MainHost;
import app.paywall.PaywallDetailFragment;
import app.util2.AppUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.dispatch2.Dispatcher2;
import app.dialogs.SwitchClickListener;
import app.bratevel.BrateVelProvider;
import app.prefs2.AppPreferences;
import app.handlers.ProfileStore;
import reminder2.ReminderWindow;
import app.tracking.ScreenTracker;
import units.UnitType;
import util.ValueUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;

import java.util.ArrayList;
import java.util.Collection;

public class DiaryDayDrinkLogsFragment extends PaywallDetailFragment implements DiaryPageController {

    /**
     * The page's day, taken from host.getDay(); its nextWindow gates the provider rows and its
     * startOfToday dates deletions made by swiping.
     */
    public ReminderWindow dataManager;

    /**
     * The page this list belongs to; it supplies pending drinks, profile, edit permission and
     * provider tags.
     */
    public DiaryPage host;

    /** Receives the partner id of a tapped partner row. */
    public interface MessageListener {
        void showMessage(String partnerId);
    }

    /** Set in onCreateView: starts the tapped partner's sync through the page (DiaryPage.setNote). */
    public MessageListener messageListener = null;

    public static final String TAG = ValueUtils.makeLogTag(DiaryDayDrinkLogsFragment.class.getSimpleName());

    public LinearLayoutManager layoutManager;

    public EntryListAdapter adapter;

    /**
     * Fill shared with SwipeCallback, behind a swiped row, and with GapDecoration, behind the gap
     * while rows animate.
     */
    public ColorDrawable backgroundDrawable;

    public Drawable deleteIcon;

    public RecyclerView recyclerView;

    public ProgressView progressView;

    public View emptyView;

    public ViewGroup drinkContainer;

    /**
     * Pixel distance of the delete icon from the swiped row's edge; iconSize below is the icon's
     * square size. SwipeCallback reads both.
     */
    public int iconMargin;

    public int iconSize;

    public boolean isTablet;

    @Override
    public final void addDrink(IntakeEntry entry) {
        if (!this.host.canEdit()) {
            return;
        }
        this.adapter.addOrUpdate(entry);
    }

    @Override
    public final void replaceDrink(IntakeEntry entry, IntakeEntry otherEntry) {
        if (!this.host.canEdit()) {
            return;
        }
        this.adapter.addOrUpdate(entry);
    }

    @Override
    public final void clearDrinks() {
    }

    @Override
    public final void clearSelection() {
    }

    @Override
    public final void removeDrink(IntakeEntry entry) {
        if (!this.host.canEdit()) {
            return;
        }
        // A row in its undo state after a swipe is only redrawn; the three-second SwitchRunnable
        // posted by SwipeCallback takes it out.
        if (this.adapter.isSelected(entry)) {
            this.adapter.notifyItemChanged(this.adapter.indexOf(entry));
        } else if (this.adapter.getItemCount() <= 2) {
            updateEmptyState(true);
        } else {
            // Otherwise any pending undo for this entry is cancelled before the entry leaves the
            // adapter's sorted entries.
            EntryListAdapter entryListAdapter = this.adapter;
            if (entryListAdapter.isSelected(entry)) {
                SwitchRunnable pendingAction = entryListAdapter.selection;
                if (pendingAction != null) {
                    entryListAdapter.handler.removeCallbacks(pendingAction);
                }
                entryListAdapter.selectedEntry = null;
            }
            entryListAdapter.sortedEntries.remove(entry);
        }
    }

    @Override
    public final void requestActiveWeather() {
    }

    @Override
    public final DiaryPage getPage() {
        return this.host;
    }

    @Override
    public final boolean isWeatherOpen() {
        return false;
    }

    @Override
    public final void deactivate() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching; the fragment system adds the returned view to the container.
        View inflate = inflater.inflate(2131624047, viewGroup, false);
        this.isTablet = getContext().getResources().getBoolean(2131034120);
        MainHost mainHost = (MainHost) getActivity();
        // On a tablet in tablet mode the page is the grandparent fragment, otherwise the direct
        // parent.
        this.host = (DiaryPage) (this.isTablet && ValueUtils.isTabletMode(getContext())
                ? getParentFragment().getParentFragment() : getParentFragment());
        // A tapped partner row starts that partner's sync on the page (SwitchClickListener kind 4).
        this.messageListener = new MessageListener() {
            @Override
            public void showMessage(String partnerId) {
                if (host != null) {
                    host.setNote(partnerId);
                }
            }
        };
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        this.emptyView = inflate.findViewById(R.id.drinks_empty);
        this.drinkContainer = (ViewGroup) inflate.findViewById(R.id.favorite_container);
        this.progressView = (ProgressView) inflate.findViewById(R.id.progressview);
        // The host must already be set here, because dataManager and, below, the adapter come from
        // it.
        this.dataManager = this.host.getDay();
        this.backgroundDrawable = new ColorDrawable(-65463);
        // mutate() gives this icon its own drawable state, so the color filter below does not tint
        // other users of the same resource.
        this.deleteIcon = ContextCompat.getDrawable(getActivity(), 2131231885).mutate();
        this.deleteIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        this.iconMargin = getResources().getDimensionPixelSize(2131165312);
        this.iconSize = getResources().getDimensionPixelSize(2131165313);
        this.layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        ReminderWindow reminderWindow = this.dataManager;
        FragmentActivity activity = getActivity();
        AppPreferences appPreferences = AppPreferences.getInstance(getContext());
        // The preference object caches the sort flag; null means it has not yet been read from
        // SharedPreferences, where it defaults to false.
        if (appPreferences.reverseDiaryDrinksSortOrder == null) {
            appPreferences.reverseDiaryDrinksSortOrder = appPreferences.prefs.getBoolean("reverseDiaryDrinksSortOrder", false);
        }
        boolean reverseOrder = appPreferences.reverseDiaryDrinksSortOrder;
        Dispatcher2 dispatcher = new Dispatcher2(this, 5);
        // The stored sort direction is handed to the adapter at creation; onPageToggled changes it
        // later through the adapter's enabled field.
        this.adapter = new EntryListAdapter(reminderWindow, activity, reverseOrder, dispatcher);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Kind 0 tells the page, through setLoading, whether the first row is out of full view.
        this.recyclerView.addOnScrollListener(new ScrollListener(this, 0));
        // Attach the swipe handling to the list, detaching it from a previous list first.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeCallback(this));
        touchHelper.attachToRecyclerView(this.recyclerView);
        // Paints backgroundDrawable under the gap between sliding rows while the item animator
        // runs.
        this.recyclerView.addItemDecoration(new GapDecoration(this));
        return inflate;
    }

    @Override
    public final void prepareDrinks() {
        // Provider rows are rebuilt only while the day's nextWindow contains the current moment;
        // otherwise they stay as they are.
        if (this.dataManager.nextWindow.containsNow()) {
            rebuildDrinkViews();
        }
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void editDrink(IntakeEntry entry) {
        if (!this.host.canEdit()) {
            return;
        }
        if (this.adapter.isSelected(entry)) {
            EntryListAdapter entryListAdapter = this.adapter;
            SwitchRunnable pendingAction = entryListAdapter.selection;
            if (pendingAction != null) {
                entryListAdapter.handler.removeCallbacks(pendingAction);
            }
            entryListAdapter.selectedEntry = null;
            this.adapter.notifyItemChanged(this.adapter.indexOf(entry));
        } else if (this.adapter.getItemCount() <= 1) {
            updateEmptyState(true);
        } else {
            this.adapter.addOrUpdate(entry);
        }
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setDrinks(ArrayList arrayList) {
        // arrayList holds provider ids; a provider counts as selected when its unique id appears,
        // and duplicate ids change nothing. Example: ids [a] with providers a and b, outside the
        // current window, update only row a, as selected; inside the window both rows are updated,
        // b as unselected.
        for (BrateVelProvider provider : (ArrayList<BrateVelProvider>) ProfileStore.getProviders(getContext())) {
            boolean selected = false;
            for (String id : (ArrayList<String>) arrayList) {
                if (id.equals(provider.getUniqueId())) {
                    selected = true;
                }
            }
            if (this.dataManager.nextWindow.containsNow() || selected) {
                addOrUpdateDrinkView(provider, selected);
            }
        }
    }

    @Override
    public final void setLocked(boolean loaded) {
        if (!isAdded()) {
            return;
        }
        // A page that is not loaded empties the adapter and the provider rows and hides list and
        // empty view (8 is View.GONE) behind the progress view; the screen is tracked in both
        // cases.
        if (!loaded) {
            EntryListAdapter entryListAdapter = this.adapter;
            if (entryListAdapter != null) {
                entryListAdapter.setEntries(null, entryListAdapter.settings);
            }
            ViewGroup viewGroup = this.drinkContainer;
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            this.recyclerView.setVisibility(8);
            this.emptyView.setVisibility(8);
            this.progressView.showDefault();
        }
        ScreenTracker.trackScreen(getActivity(), "DiaryDayDrinkLogsFragment");
    }

    @Override
    public final void setState(boolean first, boolean reloadList, boolean last) {
        // Only reloadList rebuilds rows and list, and then without animation.
        if (reloadList) {
            updateEmptyState(false);
        }
        ScreenTracker.trackScreen(getActivity(), "DiaryDayDrinkLogsFragment");
        // The ad prompt needs ads enabled for the user, a prompt allowed for this context and the
        // ad source ready; all three must hold.
        if (UserData.getShowAds(AnalyticsLogger.getState().data) && AppUtils.canShowPrompt(getContext()) && WidgetRequestCodes.getInstance().isReady()) {
            WidgetRequestCodes.getInstance().shouldShowDialog(getActivity(), null);
        }
    }

    @Override
    public final void showMessage(String str, boolean selected) {
        // ProfileStore.findProvider resolves the id; only that provider's row is added, refreshed
        // or removed.
        addOrUpdateDrinkView(ProfileStore.findProvider(str), selected);
    }

    /** Toggles the stored sort order of the drinks and re-sorts the list. */
    @Override
    public final void onPageToggled() {
        DiaryPage diaryPage = this.host;
        if (diaryPage != null && diaryPage.canEdit()) {
            EntryListAdapter entryListAdapter = this.adapter;
            AppPreferences appPreferences = AppPreferences.getInstance(getContext());
            Boolean storedOrder = appPreferences.reverseDiaryDrinksSortOrder;
            SharedPreferences sharedPreferences = appPreferences.prefs;
            // Loads the flag from SharedPreferences first if it was never read, so the flip starts
            // from the stored value: stored false becomes true.
            if (storedOrder == null) {
                appPreferences.reverseDiaryDrinksSortOrder = sharedPreferences.getBoolean("reverseDiaryDrinksSortOrder", false);
            }
            boolean reversed = !appPreferences.reverseDiaryDrinksSortOrder;
            appPreferences.reverseDiaryDrinksSortOrder = reversed;
            // apply() writes asynchronously; the cached field already holds the new value for
            // later reads.
            sharedPreferences.edit().putBoolean("reverseDiaryDrinksSortOrder", appPreferences.reverseDiaryDrinksSortOrder).apply();
            Collection collection = this.host.getPendingItems().values();
            UnitType unitType = UserProfile.getUnitTypeSafely(this.host.getProfile());
            // The adapter receives the new direction before it reloads the page's pending drinks.
            entryListAdapter.enabled = reversed;
            entryListAdapter.setEntries(collection, unitType);
        }
    }

    @Override
    public final void notifyChanged() {
        updateEmptyState(false);
    }

    public final void addOrUpdateDrinkView(BrateVelProvider brateVelProvider, boolean selected) {
        boolean existing = true;
        // A row exists only when the provider both supports and has enabled in settings
        // transaction type 11 or 10; failing either removes an existing row.
        boolean z2 = brateVelProvider.isTransactionTypeSupported(11) || brateVelProvider.isTransactionTypeSupported(10);
        boolean z3 = brateVelProvider.isTransactionTypeEnabledInSettings(getContext(), 11) || brateVelProvider.isTransactionTypeEnabledInSettings(getContext(), 10);
        boolean hasTag = this.host.hasTag(brateVelProvider.getUniqueId());
        // Rows are found by a tag equal to the provider's unique id, and a row is added only when
        // none is found, which keeps one row per provider.
        View findViewWithTag = this.drinkContainer.findViewWithTag(brateVelProvider.getUniqueId());
        if (!z2 || !z3) {
            if (findViewWithTag != null) {
                this.drinkContainer.removeView(findViewWithTag);
                return;
            }
            return;
        }
        if (findViewWithTag == null) {
            existing = false;
        }
        if (!existing) {
            // A new row is inflated detached, its fields are set, and only then is it appended at
            // the end of the container.
            findViewWithTag = getLayoutInflater().inflate(2131624116, null);
        }
        findViewWithTag.setTag(brateVelProvider.getUniqueId());
        findViewWithTag.findViewById(R.id.click_target).setTag(brateVelProvider.getUniqueId());
        ((TextView) findViewWithTag.findViewById(R.id.favorite_item_name)).setText(brateVelProvider.getDisplayName());
        ((ImageView) findViewWithTag.findViewById(R.id.favorite_item_icon)).setImageResource(!hasTag && selected ? 2131231921 : brateVelProvider.getIcon24dp());
        // The progress indicator shows (0 is View.VISIBLE) while the page has the provider's tag
        // and is otherwise hidden but keeps its space (4 is View.INVISIBLE); the alternate icon
        // above appears only for a selected provider without that tag.
        findViewWithTag.findViewById(R.id.progressview).setVisibility(hasTag ? 0 : 4);
        // Kind 4 click handling, on a click target tagged with the provider id like its row.
        findViewWithTag.findViewById(R.id.click_target).setOnClickListener(new SwitchClickListener(this, 4));
        if (!existing) {
            this.drinkContainer.addView(findViewWithTag);
        }
    }

    public final void rebuildDrinkViews() {
        // Clearing first drops rows of providers no longer listed; each provider is then re-added
        // unselected.
        this.drinkContainer.removeAllViews();
        for (BrateVelProvider provider : (ArrayList<BrateVelProvider>) ProfileStore.getProviders(getContext())) {
            addOrUpdateDrinkView(provider, false);
        }
    }

    public final void updateEmptyState(boolean animate) {
        // Rows and list are rebuilt from the page's current pending drinks before choosing which
        // of list and empty view to show.
        rebuildDrinkViews();
        this.adapter.setEntries(this.host.getPendingItems().values(), UserProfile.getUnitTypeSafely(this.host.getProfile()));
        this.progressView.hide();
        // With no pending drinks the empty view is shown, unless it is already visible (0 is
        // View.VISIBLE).
        if (this.host.getPendingItems().size() <= 0) {
            if (this.emptyView.getVisibility() != 0) {
                // Without animation the swap is immediate and alpha is reset to 1, since an
                // earlier fade may have left it at 0.
                if (!animate) {
                    this.recyclerView.setVisibility(8);
                    this.emptyView.setVisibility(0);
                    this.emptyView.setAlpha(1.0f);
                    return;
                }
                this.emptyView.setAlpha(0.0f);
                this.emptyView.setVisibility(0);
                this.emptyView.animate().alpha(1.0f).setDuration(250).setListener(null);
                if (this.recyclerView.getVisibility() != 8) {
                    // Both views fade over 250 ms; FadeEndListener kind 0 sets the list to GONE
                    // once it has faded out, so it leaves the layout.
                    this.recyclerView.animate().alpha(0.0f).setDuration(250).setListener(new FadeEndListener(this, 0));
                    return;
                }
                return;
            }
            return;
        }
        // With drinks present the list is shown in the mirrored way, if it is not already visible,
        // and kind 1 hides the empty view after its fade.
        if (this.recyclerView.getVisibility() != 0) {
            if (!animate) {
                this.emptyView.setVisibility(8);
                this.recyclerView.setVisibility(0);
                this.recyclerView.setAlpha(1.0f);
                return;
            }
            this.recyclerView.setAlpha(0.0f);
            this.recyclerView.setVisibility(0);
            this.recyclerView.animate().alpha(1.0f).setDuration(250).setListener(null);
            if (this.emptyView.getVisibility() != 8) {
                this.emptyView.animate().alpha(0.0f).setDuration(250).setListener(new FadeEndListener(this, 1));
            }
        }
    }
}
