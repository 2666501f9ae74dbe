/*
 * Drives the dashboard screen of hydration statistics. onCreateView binds every card, spinner and
 * click target; onStart shows spinners and attaches three realtime-database listeners, each with
 * its own DashboardLoadCallback; onStop detaches them again through cancelRequests. reloadData
 * hands copies of dayMap and amountMap, plus dataRequest and the user's goal result, to a
 * BackgroundTask. bindCupRow, updateTrendArrow and updateBreakdown each draw one widget. The sort
 * headers and expand row keep their state in view tags and the expanded flag, then redraw the
 * breakdown from summary. The stopped flag is set by cancelRequests and cleared in onStart, and
 * while it is set reloadData starts nothing.
 */
package app.dashboard;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import ads.WidgetRequestCodes;
import app.intake.listeners.BannerLoadListener;
import app.base.BaseFragment;
import app.drink.ComparatorByKey;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import app.work.CupIconRenderer;
import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;
import days.DayRepository;
import app.stats.HistoryStats;
import app.stats.RankedStats;
import app.paywall.MainHost;
import app.format.DayLabelFormatter;
import bundles.ReminderBundles;
import app.reminder.AnalyticsLogger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import units.AmountFormatter;
import units.UnitConverter;
import units.UnitType;
import util.ValueUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Registered as the click listener for every clickable view wired in onCreateView, so onClick
 * dispatches purely by view id.
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Returned by daysSince for a null date, so a missing start counts as day 0.
     */
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
        ValueUtils.makeLogTag(DashboardFragment.class.getSimpleName());
    }

    /**
     * Each query is kept beside its listener so cancelRequests can detach exactly the listener
     * attached in onStart; all six stay null until the first onStart.
     */
    public Query intakeSubscription = null;
    public Query statsSubscription = null;
    public Query targetSubscription = null;
    public DashboardLoadCallback intakeListener = null;
    public DashboardLoadCallback statsListener = null;
    public DashboardLoadCallback targetListener = null;
    /**
     * When true at onStart, the cards skip the spinner state and go straight to showContent;
     * onStart clears it right after choosing.
     */
    public boolean loadingShown = false;

    /**
     * Both maps are replaced with new empty maps in onStart before the listeners attach, and
     * reloadData passes shallow copies of them to the background task.
     */
    public HashMap dayMap = null;
    public HashMap amountMap = null;

    /**
     * Handed unchanged to the background task as its fourth argument, possibly null.
     */
    public DataSnapshot dataRequest = null;

    /**
     * Source of the breakdown table: the sort headers and the expand row redraw from it, and a
     * null value draws nothing.
     */
    public HistoryStats summary = null;
    /**
     * Whether the breakdown table is open; updateBreakdown does no work while this is false.
     */
    public boolean expanded = false;
    /**
     * Only one task is tracked at a time: reloadData cancels the previous one before replacing it,
     * and cancelRequests cancels it on stop.
     */
    public BackgroundTask refreshTask = null;

    /**
     * Set by cancelRequests and reset in onStart after that call; reloadData refuses to run while
     * it is true.
     */
    public boolean stopped = false;

    // Views
    public MainHost host;
    public ViewGroup container;
    public ScrollView scrollView;

    public TextView titleText;
    public TextView subtitleText;
    public LinearLayout headerLayout;
    public ProgressBar headerProgress;

    public LinearLayout secondaryLayout;
    public TextView secondaryText;
    public ProgressBar secondaryProgress;
    public TextView thirdText;
    public ImageView thirdIcon;
    public ProgressBar thirdProgress;
    public TextView fourthTitle;
    public TextView fourthValue;
    public ImageView fourthIcon;
    public ProgressBar fourthProgress;
    public ViewGroup cardRow;
    public TextView cardFirstValue;
    public ProgressBar cardFirstProgress;
    public ImageView cardFirstIcon;
    public TextView cardFirstUnit;
    public View cardFirstDivider;
    public TextView cardSecondValue;
    public ProgressBar cardSecondProgress;
    public ImageView cardSecondIcon;
    public TextView cardSecondUnit;
    public TextView cardSecondLabel;
    public View cardSecondDivider;
    public TextView cardThirdValue;
    public ProgressBar cardThirdProgress;
    public ImageView cardThirdIcon;
    public TextView cardThirdLabel;
    public TextView cardThirdUnit;
    public View cardThirdDivider;
    public TextView cardThirdRank;
    public TextView cardTitle;
    public TextView sectionTitle;
    public ViewGroup expandRow;
    public View expandArrow;
    public TextView expandLabel;
    public LinearLayout footerLayout;
    public TextView footerText;
    public LinearLayout expandableLayout;
    public TextView firstUnitLabel;
    public TextView secondUnitLabel;
    public ImageView firstUnitArrow;
    public ImageView secondUnitArrow;
    /**
     * Read once in onCreateView; chooses US ounces or metric units in cup rows and in the
     * breakdown table.
     */
    public UnitType unitSystem;

    /**
     * Each null check lets this run before onStart has attached anything. cancel(true) allows a
     * running task to be interrupted.
     */
    public final void cancelRequests() {
        stopped = true;
        if (intakeSubscription != null && intakeListener != null)
            intakeSubscription.removeEventListener(intakeListener);
        if (statsSubscription != null && statsListener != null)
            statsSubscription.removeEventListener(statsListener);
        if (targetSubscription != null && targetListener != null)
            targetSubscription.removeEventListener(targetListener);
        if (refreshTask != null)
            refreshTask.cancel(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = inflater.inflate(2131624039, viewGroup, false);
        setHasOptionsMenu(true);
        // The activity is cast to MainHost here and to MainActivity just below, so it must be
        // both.
        host = (MainHost) getActivity();
        ((MainActivity) host).setToolbarTitle(getString(2131952511), false, Gravity.START, Integer.valueOf(2131165972), ThemeHelpers.resolveThemeColor(getContext(), 2130969096, 2131100310), null);
        unitSystem = AnalyticsLogger.getInstance().getUnitType();

        // Views are looked up card by card under the scroll view; each lookup chains on the
        // previous result, so every card id must contain the listed children or the next call
        // throws.
        container = (ViewGroup) rootView.findViewById(2131427579);
        scrollView = (ScrollView) container.findViewById(2131428311);

        ViewGroup headerCard = (ViewGroup) scrollView.findViewById(2131427541);
        titleText = (TextView) headerCard.findViewById(2131427831);
        subtitleText = (TextView) headerCard.findViewById(2131427833);
        headerLayout = (LinearLayout) headerCard.findViewById(2131427829);
        headerProgress = (ProgressBar) headerCard.findViewById(2131427830);

        ViewGroup secondaryCard = (ViewGroup) scrollView.findViewById(2131427542);
        secondaryLayout = (LinearLayout) secondaryCard.findViewById(2131427840);
        secondaryText = (TextView) secondaryCard.findViewById(2131427842);
        secondaryProgress = (ProgressBar) secondaryCard.findViewById(2131427841);

        ViewGroup thirdCard = (ViewGroup) scrollView.findViewById(2131427539);
        thirdText = (TextView) thirdCard.findViewById(2131427469);
        thirdIcon = (ImageView) thirdCard.findViewById(2131427468);
        thirdProgress = (ProgressBar) thirdCard.findViewById(2131427466);

        ViewGroup fourthCard = (ViewGroup) scrollView.findViewById(2131427538);
        fourthTitle = (TextView) fourthCard.findViewById(2131427458);
        fourthValue = (TextView) fourthCard.findViewById(2131427460);
        fourthIcon = (ImageView) fourthCard.findViewById(2131427459);
        fourthProgress = (ProgressBar) fourthCard.findViewById(2131427457);

        ViewGroup cupsCard = (ViewGroup) scrollView.findViewById(2131427540);
        cardTitle = (TextView) cupsCard.findViewById(2131427608);
        cardRow = (ViewGroup) cupsCard.findViewById(2131427607);
        cardFirstProgress = (ProgressBar) cardRow.findViewById(2131428485);
        cardFirstIcon = (ImageView) cardRow.findViewById(2131428484);
        cardFirstValue = (TextView) cardRow.findViewById(2131428482);
        cardFirstUnit = (TextView) cardRow.findViewById(2131428487);
        cardFirstDivider = cardRow.findViewById(2131428483);
        cardSecondValue = (TextView) cardRow.findViewById(2131428486);
        cardSecondProgress = (ProgressBar) cardRow.findViewById(2131428491);
        cardSecondIcon = (ImageView) cardRow.findViewById(2131428490);
        cardSecondUnit = (TextView) cardRow.findViewById(2131428488);
        cardSecondLabel = (TextView) cardRow.findViewById(2131428493);
        cardSecondDivider = cardRow.findViewById(2131428489);
        cardThirdValue = (TextView) cardRow.findViewById(2131428492);
        cardThirdProgress = (ProgressBar) cardRow.findViewById(2131428497);
        cardThirdIcon = (ImageView) cardRow.findViewById(2131428496);
        cardThirdLabel = (TextView) cardRow.findViewById(2131428494);
        cardThirdUnit = (TextView) cardRow.findViewById(2131428499);
        cardThirdDivider = cardRow.findViewById(2131428495);
        cardThirdRank = (TextView) cardRow.findViewById(2131428498);

        ViewGroup breakdownCard = (ViewGroup) scrollView.findViewById(2131427543);
        sectionTitle = (TextView) breakdownCard.findViewById(2131428595);
        footerLayout = (LinearLayout) breakdownCard.findViewById(2131428588);
        footerText = (TextView) breakdownCard.findViewById(2131428589);
        expandableLayout = (LinearLayout) breakdownCard.findViewById(2131428590);
        LinearLayout firstUnitButton = (LinearLayout) breakdownCard.findViewById(2131428583);
        firstUnitArrow = (ImageView) firstUnitButton.findViewById(2131428582);
        firstUnitLabel = (TextView) firstUnitButton.findViewById(2131428584);
        LinearLayout secondUnitButton = (LinearLayout) breakdownCard.findViewById(2131428586);
        secondUnitArrow = (ImageView) secondUnitButton.findViewById(2131428585);
        secondUnitLabel = (TextView) secondUnitButton.findViewById(2131428587);
        expandRow = (ViewGroup) breakdownCard.findViewById(2131428581);
        expandArrow = expandRow.findViewById(2131428591);
        expandLabel = (TextView) expandRow.findViewById(2131428592);

        // Both sort headers, the expand arrow and its label, and the three statistic tiles all
        // route into onClick.
        firstUnitButton.setOnClickListener(this);
        secondUnitButton.setOnClickListener(this);
        expandArrow.setOnClickListener(this);
        expandLabel.setOnClickListener(this);
        scrollView.findViewById(2131428596).setOnClickListener(this);
        scrollView.findViewById(2131428028).setOnClickListener(this);
        scrollView.findViewById(2131428636).setOnClickListener(this);

        // A banner is added only when user data has already loaded and allows ads. It spans the
        // full width (-1, MATCH_PARENT) at wrap height (-2), is pinned by gravity 80
        // (Gravity.BOTTOM), and is inserted after the container's current children.
        if (AnalyticsLogger.isLoaded()) {
            if (UserData.getShowAds(AnalyticsLogger.getState().data)) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                layoutParams.gravity = 80;
                WidgetRequestCodes.getInstance().layoutChild(getActivity(), ValueUtils.isTablet(inflater.getContext()), 35, container, container.getChildCount(), layoutParams, new BannerLoadListener(this, 1));
            }
        }

        return rootView;
    }

    @Override
    public final String getScreenName() {
        return "DashboardFragment";
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Without an attached activity nothing is inflated and the menu stays empty.
        if (getActivity() == null) {
            return;
        }
       menuInflater.inflate(2131689481, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Pro users get the export dialog directly. Others get the subscription screen under
        // request 1044, whose OK result makes onActivityResult rebuild the menu and the section.
        if (menuItem.getItemId() == 2131427398) {
            if (UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
                new StatisticFragment().show(getActivity().getFragmentManager(), "statistic_export_dialog");
            } else {
                startActivityForResult(SubscribeActivity.createIntent(getContext(), 9, 26), 1044);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Until the user's data (with the pro state) is loaded, the menu keeps its inflated look.
        if (!AnalyticsLogger.isLoaded()) {
            return;
        }
        if (UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
            ThemeHelpers.tintMenuIcons(getContext(), menu);
        } else {
            // Non-pro icons are all tinted with one theme color at full alpha, 255.
            ThemeHelpers.tintMenuIcons(menu, ThemeHelpers.resolveThemeColor(getContext(), 2130969210, 2131100426), 255);
        }
    }

    /**
     * Fills one ranked cup slot, with the rank rendered as, for example, 3 → "3.". An entry that
     * is null or has a use count of zero or less gets the placeholder icon, "---", an empty title
     * and muted colors. Any other entry gets its rendered cup icon, its formatted amount and
     * title, and the active colors.
     */
    public final void bindCupRow(int rank, DrinkEntry drinkEntry, boolean showTitle, ImageView iconView, TextView amountView, TextView titleView, View dividerView, TextView rankView) {
        rankView.setText(String.format(Locale.getDefault(), "%d.", new Object[] {Integer.valueOf(rank)}));
        if (drinkEntry == null || DrinkEntry.getUseCountSafely(drinkEntry) <= 0) {
            iconView.setImageResource(2131231791);
            iconView.setColorFilter(ThemeHelpers.resolveThemeColor(getContext(), 2130969200, 2131100418), PorterDuff.Mode.MULTIPLY);
            amountView.setText("---");
            amountView.setTextColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969228, 2131100444));
            titleView.setText(null);
            titleView.setTextColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969228, 2131100444));
            // In both branches, title visibility depends only on showTitle, so the row keeps the
            // same shape whether it is filled or empty.
            titleView.setVisibility(showTitle ? 0 : 8);
            dividerView.setBackgroundColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969200, 2131100418));
            rankView.setTextColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969228, 2131100444));
        } else {
            iconView.setImageDrawable(CupIconRenderer.render(getContext(), drinkEntry, this.unitSystem, false, false));
            UnitType unitType = this.unitSystem;
            int cupTypeId = DrinkEntry.getCupTypeIdSafely(drinkEntry, unitType);
            long maxAmount = DrinkEntry.getMaxAmountSafely(drinkEntry, unitType);
            long amount = DrinkEntry.getAmountSafely(drinkEntry, unitType);
            // The cup config is looked up by cup type, unit and amount. getFillLevel then combines
            // maxAmount, the config's min and max levels, and the amount into the drawable's image
            // level.
            AmountCalculator cupConfig = WeightSyncHub.getSharedInstance().findConfig(cupTypeId, unitType, amount);
            iconView.setImageLevel(CupIconRenderer.getFillLevel(maxAmount, cupConfig.minLevel, cupConfig.maxLevel, amount));
            amountView.setText(new AmountFormatter(this.unitSystem).format(drinkEntry.getAmount().longValue()));
            amountView.setTextColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969230, 2131100446));
            titleView.setText(drinkEntry.getTitle());
            titleView.setTextColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969232, 2131100448));
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            dividerView.setBackgroundColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969230, 2131100446));
            rankView.setTextColor(ThemeHelpers.resolveThemeColor(getContext(), 2130969230, 2131100446));
        }
    }

    /**
     * Undoes the spinner state set in onStart: all seven progress bars go GONE (8) and the expand
     * row becomes VISIBLE (0).
     */
    public final void showContent() {
        cardFirstProgress.setVisibility(8);
        cardSecondProgress.setVisibility(8);
        cardThirdProgress.setVisibility(8);
        thirdProgress.setVisibility(8);
        secondaryProgress.setVisibility(8);
        headerProgress.setVisibility(8);
        fourthProgress.setVisibility(8);
        expandRow.setVisibility(0);
    }

    /**
     * daysSince counts the start day itself as 1. A start seven days ago gives 7 + 1 = 8 and
     * passes; six days ago gives 7 and hides the arrow. INVISIBLE (4) keeps the arrow's space so
     * the neighboring views do not shift.
     */
    public final void updateTrendArrow(ImageView arrowView, float trend, DateTime since) {
        if (since == null || daysSince(since) < 8) {
            arrowView.setVisibility(4);
            return;
        }
        // The cast truncates toward zero, so any trend strictly between -1 and 1 (for example 0.9
        // or -0.5) counts as flat and hides the arrow.
        int direction = (int) trend;
        if (direction > 0) {
            arrowView.setVisibility(0);
            arrowView.setColorFilter(ContextCompat.getColor(getContext(), 2131100111));
            // A rise and a fall use rotations 180 degrees apart (-45 and 135), each with its own
            // color.
            arrowView.setRotation(-45.0f);
        } else if (direction < 0) {
            arrowView.setVisibility(0);
            arrowView.setColorFilter(ContextCompat.getColor(getContext(), 2131100125));
            arrowView.setRotation(135.0f);
        } else {
            arrowView.setVisibility(4);
        }
    }

    /**
     * Draws the seven-row breakdown table, whose rows each show a day name from peakIndex, a
     * percent and a total. Requires historyStats.monthly to have at least seven entries, and
     * expandableLayout to hold FrameLayouts at children 1 to 7 with TextViews at their children 1
     * to 3.
     */
    public final void updateBreakdown(HistoryStats historyStats) {
        int row = 1;
        if (historyStats != null) {
            if (expanded) {
                // Each column label's tag holds its sort state: 0 unsorted, 1 or 2 the sort direction.
                Object tag = firstUnitLabel.getTag();
                int firstSort = tag == null ? 0 : ((Integer) tag).intValue();
                Object tag2 = secondUnitLabel.getTag();
                int secondSort = tag2 == null ? 0 : ((Integer) tag2).intValue();
                // When both states are 0, as on the first draw, the first column defaults to state
                // 2, which sorts through the ComparatorByKey fallback.
                if (firstSort == 0 && secondSort == 0) {
                    firstSort = 2;
                }
                firstUnitLabel.setTag(Integer.valueOf(firstSort));
                secondUnitLabel.setTag(Integer.valueOf(secondSort));
                // Typeface style 1 is BOLD and marks the column currently sorting.
                firstUnitLabel.setTypeface(null, firstSort != 0 ? 1 : 0);
                secondUnitLabel.setTypeface(null, secondSort != 0 ? 1 : 0);
                secondUnitLabel.setText(this.unitSystem == UnitType.US ? "fl oz" : "Liter");
                firstUnitArrow.setColorFilter(ThemeHelpers.resolveThemeColor(getContext(), 2130969200, 2131100418));
                secondUnitArrow.setColorFilter(ThemeHelpers.resolveThemeColor(getContext(), 2130969200, 2131100418));
                // State 1 turns the arrow 180 degrees; state 2 leaves it unrotated.
                firstUnitArrow.setRotation(firstSort == 1 ? 180.0f : 0.0f);
                secondUnitArrow.setRotation(secondSort == 1 ? 180.0f : 0.0f);
                firstUnitArrow.setVisibility(firstSort != 0 ? View.VISIBLE : View.INVISIBLE);
                secondUnitArrow.setVisibility(secondSort != 0 ? View.VISIBLE : View.INVISIBLE);
                // The second column is checked first: its state 1 picks SortComparator(0) and its
                // state 2 picks SortComparator(1). Otherwise first-column state 1 picks
                // SortComparator(2), and every remaining case, including first-column state 2,
                // uses ComparatorByKey(5).
                Comparator comparator = secondSort == 1 ? new SortComparator(0) : secondSort == 2 ? new SortComparator(1) : firstSort == 1 ? new SortComparator(2) : new ComparatorByKey(5);
                RankedStats[] rankedStatsArr = historyStats.monthly;
                // Sorts the summary's own array in place, so the new order stays in
                // historyStats.monthly after this call.
                Arrays.sort(rankedStatsArr, comparator);
                // row runs from 1 to 7. It addresses layout children 1 to 7, leaving child 0
                // untouched, and array entries 0 to 6.
                while (row < 8) {
                    RankedStats rankedStats = rankedStatsArr[row - 1];
                    FrameLayout frameLayout = (FrameLayout) expandableLayout.getChildAt(row);
                    TextView dayText = (TextView) frameLayout.getChildAt(1);
                    TextView percentText = (TextView) frameLayout.getChildAt(2);
                    TextView amountText = (TextView) frameLayout.getChildAt(3);
                    dayText.setText(DayLabelFormatter.getDayName(rankedStats.peakIndex));
                    percentText.setText(rankedStats.percent + "%");
                    // The large unit is always requested here, and only the value string, index 0,
                    // is shown.
                    amountText.setText(formatAmount(rankedStats.totalAmount, this.unitSystem, true)[0]);
                    // Alpha fades from 255 on row 1 (255/7 × 7) to 36 on row 7 (255/7 × 1 ≈ 36.4,
                    // truncated). Only the active sort column gets this gradient; the other column
                    // is fully transparent.
                    int alpha = (int) (255.0f / 7 * ((float) (8 - row)));
                    percentText.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(getContext(), 2131100111), firstSort == 0 ? 0 : alpha));
                    amountText.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(getContext(), 2131100111), secondSort != 0 ? alpha : 0));
                    row++;
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // The three tiles each open StatisticActivity under request 1050, with different argument
        // triples.
        int id = view.getId();
        if (id == 2131428596) {
            startActivityForResult(StatisticActivity.createIntent(getContext(), 20, 20, 20), 1050);
        } else if (id == 2131428028) {
            startActivityForResult(StatisticActivity.createIntent(getContext(), 30, 20, 10), 1050);
        } else if (id == 2131428636) {
            startActivityForResult(StatisticActivity.createIntent(getContext(), 40, 40, 20), 1050);
        } else if (id == 2131428583) {
            // A header click moves its tag from unsorted or 1 to 2, and from 2 to 1, so clicks
            // give 0 → 2 → 1 → 2. The other header resets to 0, so only one column sorts at a
            // time.
            Object tag = firstUnitLabel.getTag();
            int firstSort = tag == null ? 0 : ((Integer) tag).intValue();
            firstUnitLabel.setTag(Integer.valueOf((firstSort == 0 || firstSort == 1) ? 2 : 1));
            secondUnitLabel.setTag(Integer.valueOf(0));
            // The redraw only takes effect while the table is expanded; otherwise the new tag
            // waits until the table is opened.
            updateBreakdown(summary);
        } else if (id == 2131428586) {
            Object tag2 = secondUnitLabel.getTag();
            int secondSort = tag2 == null ? 0 : ((Integer) tag2).intValue();
            secondUnitLabel.setTag(Integer.valueOf((secondSort == 0 || secondSort == 1) ? 2 : 1));
            firstUnitLabel.setTag(Integer.valueOf(0));
            updateBreakdown(summary);
        } else if (id == 2131428591 || id == 2131428592) {
            boolean nowExpanded = !expanded;
            expanded = nowExpanded;
            // Opening must redraw from summary, because updateBreakdown skipped all work while the
            // table was collapsed. The arrow turns to 270 degrees when open and 90 when closed.
            if (nowExpanded) {
                expandableLayout.setVisibility(View.VISIBLE);
                expandArrow.setRotation(270.0f);
                expandLabel.setText(2131951747);
                updateBreakdown(summary);
            } else {
                expandArrow.setRotation(90.0f);
                expandLabel.setText(2131951748);
                expandableLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is RESULT_OK, and results without data fall through to super. A 1044 result always
        // rebuilds the menu (so onPrepareOptionsMenu retints by pro state) and refreshes the
        // section. A 1050 result does so only when result.refresh.all is true; otherwise it is
        // dropped without calling super.
        if (resultCode == -1 && requestCode == 1044 && intent != null) {
            getActivity().invalidateOptionsMenu();
            ((MainActivity) host).refreshSection(true);
        } else if (resultCode == -1 && requestCode == 1050 && intent != null) {
            if (intent.getBooleanExtra("result.refresh.all", false)) {
                getActivity().invalidateOptionsMenu();
                ((MainActivity) host).refreshSection(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Compares start-of-day instants in the default time zone, so the time of day is ignored and
     * the count is inclusive: today gives 0 + 1 = 1, yesterday gives 2.
     */
    public static int daysSince(DateTime dateTime) {
        if (dateTime == null) {
            return DEFAULT_INDEX;
        }
        DateTime startOfGivenDay = new DateTime(dateTime).withTimeAtStartOfDay();
        DateTime startOfToday = new DateTime().withTimeAtStartOfDay();
        return Days.daysBetween(startOfGivenDay, startOfToday).getDays() + 1;
    }

    /**
     * Returns {value, unit}. The metric branch gets its number from UnitConverter.toMetric; the US
     * branch divides the stored amount directly.
     */
    public static String[] formatAmount(long amount, UnitType unitType, boolean preferLargeUnit) {
        String value;
        String unit;
        if (unitType == UnitType.US) {
            // one US fluid ounce in the stored amount unit
            int ounces = (int) (amount / 2.9573529E7);
            // Ounces are truncated, and 1000 or more show whole thousands with k: 2500 oz becomes
            // "2k".
            if (ounces >= 1000) {
                value = String.format(Locale.getDefault(), "%dk", Integer.valueOf(ounces / 1000));
            } else {
                value = String.format(Locale.getDefault(), "%d", Integer.valueOf(ounces));
            }
            unit = "oz";
        } else {
            float displayAmount = (float) UnitConverter.toMetric(amount);
            String[] unitLabels = UnitConverter.unitLabels;
            // The smaller-unit path is taken only when the converted amount is below 1000 and
            // preferLargeUnit is false. Every other amount is divided by 1000 and shown with
            // unitLabels[0].
            if (displayAmount < 1000.0f && !(displayAmount < 1000.0f && preferLargeUnit)) {
                if (displayAmount >= 10000.0f) {
                    unit = unitLabels[0];
                    float scaled = displayAmount / 10000.0f;
                    if (scaled % 1.0f == 0.0f) {
                        value = String.format(Locale.getDefault(), "%dk", Integer.valueOf((int) scaled));
                    } else {
                        value = String.format(Locale.getDefault(), "%.1fk", new Object[] {Float.valueOf(scaled)});
                    }
                } else {
                    unit = unitLabels[1];
                    // Whole amounts print as integers, e.g. 750 → "750", while a fraction such as
                    // 750.6 is rounded to "751".
                    if (displayAmount % 1.0f == 0.0f) {
                        value = String.format(Locale.getDefault(), "%d", Integer.valueOf((int) displayAmount));
                    } else {
                        value = String.format(Locale.getDefault(), "%.0f", new Object[] {Float.valueOf(displayAmount)});
                    }
                }
            } else {
                unit = unitLabels[0];
                float liters = displayAmount / 1000.0f;
                // A whole result drops the decimals: 2000 gives "2", 1500 gives "1.5", and 500
                // with preferLargeUnit gives "0.5". The decimal separator follows the default
                // locale.
                if (liters % 1.0f == 0.0f) {
                    value = String.format(Locale.getDefault(), "%d", Integer.valueOf((int) liters));
                } else {
                    value = String.format(Locale.getDefault(), "%.1f", new Object[] {Float.valueOf(liters)});
                }
            }
        }
        return new String[] {value, unit};
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A true loadingShown keeps the existing cards and only clears the spinners. Otherwise
        // every card shows its spinner and the expand row goes INVISIBLE (4), keeping its space,
        // until showContent runs.
        if (loadingShown) {
            showContent();
        } else {
            expandRow.setVisibility(4);
            cardFirstProgress.setVisibility(0);
            cardSecondProgress.setVisibility(0);
            cardThirdProgress.setVisibility(0);
            thirdProgress.setVisibility(0);
            secondaryProgress.setVisibility(0);
            headerProgress.setVisibility(0);
            fourthProgress.setVisibility(0);
        }
        // cancelRequests detaches the listeners of a previous start and sets stopped, so stopped
        // must be cleared after this call or reloadData would refuse every run.
        cancelRequests();
        stopped = false;
        loadingShown = false;

        // Both bounds are taken at this start. The first two queries span from 999 days ago to
        // now, and the target query is built from the same start.
        DateTime rangeStart = new DateTime().minusDays(999);
        DateTime rangeEnd = new DateTime();
        intakeSubscription = DayRepository.observeRange(rangeStart, rangeEnd);
        dayMap = new HashMap();
        intakeListener = new DashboardLoadCallback(this, 0);
        intakeSubscription.addValueEventListener(intakeListener);
        statsSubscription = android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsBetween(rangeStart, rangeEnd);
        amountMap = new HashMap();
        statsListener = new DashboardLoadCallback(this, 1);
        statsSubscription.addValueEventListener(statsListener);
        // getCurrentUser returns null when nobody is signed in; that value is passed to userRef as
        // is.
        targetSubscription = ReminderBundles.forDay(rangeStart, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));
        targetListener = new DashboardLoadCallback(this, 2);
        targetSubscription.addValueEventListener(targetListener);
    }

    @Override
    public final void onStop() {
        // Pairs with onStart: every listener attached there is removed here, and stopped stays
        // true until the next start.
        super.onStop();
        cancelRequests();
    }

    /**
     * Reloads the statistics in a background task, cancelling one that is still running.
     * @param dashboardFragment
     */
    public static void reloadData(DashboardFragment dashboardFragment) {
        // Runs only while the fragment is attached to an activity that is not finishing, user data
        // has loaded (its goal result is the first task argument) and the fragment is not stopped.
        // In every other case the call does nothing.
        if (dashboardFragment.isAdded() &&
                dashboardFragment.getActivity() != null &&
                !dashboardFragment.getActivity().isFinishing() &&
                AnalyticsLogger.isLoaded() &&
                !dashboardFragment.stopped) {
            AsyncTask task = dashboardFragment.refreshTask;
            if (task != null) {
                task.cancel(true);
            }
            dashboardFragment.refreshTask = new BackgroundTask(dashboardFragment, 0);

            // The two maps are passed as shallow copies, so later changes to dayMap and amountMap
            // do not reach the task's maps. dataRequest is passed as is and may be null.
            dashboardFragment.refreshTask.execute(AnalyticsLogger.getState().getGoalResult(), new HashMap(dashboardFragment.dayMap), new HashMap(dashboardFragment.amountMap), dashboardFragment.dataRequest);
        }
    }
}
