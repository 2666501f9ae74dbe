/*
 * Runs a four-page pager flow. The first page collects gender or lifestyle, then come weight and
 * age pages and a finish page, with inputs seeded from the launching intent and from saved state.
 * Pages report a valid or invalid entry through updateCheckedPage (or setNextEnabled). That marks
 * the current page index in the page indicator's checked list and derives the adapter's mainCount
 * from it. Pager events reach the current page through GoalPageCallbacks: shown, restored, edit
 * started and stopped, and a value returned from another activity. Leaving from the first page
 * ends the activity with a result that depends on useGender.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import app.elteren.pages.ElteRenAgeFragment;
import app.elteren.pages.ElteRenFinishFragment;
import app.elteren.pages.ElteRenGenderFragment;
import app.elteren.pages.ElteRenHost;
import app.elteren.pages.ElteRenLifestyleFragment;
import app.elteren.pages.GoalPageCallbacks;
import app.elteren.pages.GoalPagerAdapter;
import app.elteren.pages.GoalWeightFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pager.EventListener2;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.components.pageindicator.NumericCircleCheckIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import units.UnitType;

import app.model.ActivityLevel;
import app.model.Gender;

import app.transform.ObjectFactory;

import app.analytics.AnalyticsHelper;

import base.CoreActivity;

public class ElteRenActivity extends CoreActivity implements EventListener2, ElteRenHost, View.OnClickListener {

    public GoalPagerAdapter pagerAdapter;
    public ViewPager pager;
    public NumericCircleCheckIndicator pageIndicator;
    public View nextButton;
    public View backButton;
    /**
     * Unit the weight is entered in. It comes from the launching intent and saved state, and is
     * returned on back from the first page when useGender is false.
     */
    public UnitType unit = UnitType.DEFAULT;
    /**
     * Chooses the first page (gender when true, lifestyle otherwise) and whether backing out of
     * the first page cancels or returns OK.
     */
    public boolean useGender = false;
    /**
     * Starts at the same value as UNSET, which is also the fallback when the intent or saved state
     * carries no day.
     */
    public long day = -5364666000000L;
    /**
     * Null until chosen, and only written to the saved bundle once set.
     */
    public ActivityLevel lifestyle = null;
    public Gender gender = Gender.defaultGender;
    /**
     * -1 means not entered yet; saved state restores it with the same fallback.
     */
    public int weight = -1; // weight in unit type
    /**
     * -1 means not entered yet; saved state restores it with the same fallback.
     */
    public int age = -1;

    /**
     * Previous ViewPager scroll state, kept so onPageScrollStateChanged can react to transitions.
     * -1 matches no state, so the first change never fires a callback.
     */
    public int scrollState = -1;
    /**
     * Page the pager last came to rest on after settling.
     */
    public int lastSelectedPage = -1;


    /**
     * Adds or removes the current page index in the indicator's checked list, keeping each index
     * at most once. It then recomputes the adapter's mainCount from the run of checked pages.
     * Example: with 0 and 1 checked, page 2 becoming valid makes the list 0,1,2 and mainCount goes
     * from 3 to 4.
     */
    public final void updateCheckedPage(boolean checked) {
        if (checked) {
            NumericCircleCheckIndicator indicator = this.pageIndicator;
            Integer page = this.pager.getCurrentItem();
            ArrayList checkedItems = indicator.checkedItems;
            boolean alreadyChecked = false;
            for (int i = 0; i < checkedItems.size(); i++) {
                if (page.equals(checkedItems.get(i))) {
                    alreadyChecked = true;
                    break;
                }
            }
            if (!alreadyChecked) {
                checkedItems.add(page);
            }
        } else {
            NumericCircleCheckIndicator indicator = this.pageIndicator;
            Integer page = this.pager.getCurrentItem();
            int index = -1;
            for (int i = 0; i < indicator.checkedItems.size(); i++) {
                if (page.equals(indicator.checkedItems.get(i))) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                indicator.checkedItems.remove(index);
            }
        }

        // Same recomputation as at the end of onCreate; the adapter is notified only when the
        // count actually changes.
        GoalPagerAdapter goalPagerAdapter = this.pagerAdapter;
        int firstUncheckedPage = getFirstUncheckedPage();
        if (firstUncheckedPage != goalPagerAdapter.mainCount) {
            goalPagerAdapter.mainCount = firstUncheckedPage;
            goalPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every page change shows the next button again and tells the newly selected page it has been
     * restored.
     */
    @Override
    public final void onPageSelected(int page) {
        this.nextButton.setVisibility(View.VISIBLE);
        ((GoalPageCallbacks) ((GoalPagerAdapter) this.pager.getAdapter()).getItem(page)).onPageRestored();
    }


    /**
     * A settling-to-idle transition records the page the pager landed on. A dragging-to-settling
     * transition whose current item is still that page means the drag did not change page, so that
     * page receives onEditStopped.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        if (scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE)
            lastSelectedPage = this.pager.getCurrentItem();


        else if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
            if (this.pager.getCurrentItem() == lastSelectedPage) {
                ((GoalPageCallbacks) ((GoalPagerAdapter) this.pager.getAdapter()).getItem(pager.getCurrentItem())).onEditStopped();
            }
        }
        // Stored after both checks so the next call compares against this state.
        scrollState = state;
    }

    @Override
    public final void onPageScrolled(int position, float offset) {

    }


    /**
     * Moves one page forward if the adapter has a page there; on the last page nothing changes and
     * it returns false.
     */
    public final boolean moveToNextPage() {
        int next = this.pager.getCurrentItem() + 1;
        if (next < this.pager.getAdapter().getCount()) {
            this.pager.setCurrentItem(next);
            return true;
        }
        return false;
    }

    /**
     * A result for request code 10582 carrying a value other than -1 is handed to the current page
     * with its unit. A missing unit extra passes -1 to UnitType.fromValue.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 10582) {

            if (data != null) {

                int value = data.getIntExtra("customgoalactivity.value", -1);
                UnitType unittype = UnitType.fromValue(data.getIntExtra("customgoalactivity.unit", -1));

                if (value != -1) {
                    ((GoalPageCallbacks) ((GoalPagerAdapter) this.pager.getAdapter()).getItem(this.pager.getCurrentItem())).onItemSelected(value, unittype);
                }
            }
        }
    }

    /**
     * Back steps to the previous page and finishes only from the first page. It finishes cancelled
     * when the flow started with the gender page, otherwise OK with the current unit under
     * KEY_UNIT.
     */
    @Override
    public final void onBackPressed() {
        int previous = this.pager.getCurrentItem() - 1;
        if (previous >= 0) {
            this.pager.setCurrentItem(previous);
        } else if (useGender) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        } else {
            Intent data = new Intent();
            data.putExtra(KEY_UNIT, this.unit.value);
            setResult(Activity.RESULT_OK, data);
            super.onBackPressed();
        }
    }

    /**
     * The next button does not move pages itself: it asks the current page to start its edit,
     * leaving navigation to the page. The toolbar back action mirrors onBackPressed, guarded
     * against a missing pager or adapter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
            case R.id.extended_fab:
                ViewPager viewpager = this.pager;
                if (viewpager != null && viewpager.getAdapter() != null) {
                    ((GoalPageCallbacks) ((GoalPagerAdapter) this.pager.getAdapter()).getItem(this.pager.getCurrentItem())).onEditStarted();
                    return;
                } else {
                    return;
                }
            case R.id.toolbar_left_action:
                if (this.pager == null || this.pager.getAdapter() == null) {
                    return;
                } else {
                    int previous = this.pager.getCurrentItem() - 1;
                    if (previous >= 0) {
                        this.pager.setCurrentItem(previous);
                        return;
                    } else {
                        onBackPressed();
                        return;
                    }
                }
        }
    }

    /**
     * Views are bound first, then intent extras set the defaults and saved state overrides them.
     * Checked pages are restored into the indicator before the adapter is built, so the first
     * mainCount reflects them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bottom_sheet_elteren);

        this.pageIndicator = findViewById(R.id.pageIndicator);
        this.nextButton = findViewById(R.id.extended_fab);
        this.backButton = findViewById(R.id.toolbar_left_action);
        this.pager = findViewById(R.id.bottomSheetCard);

        applyInsets(findViewById(R.id.content_root));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing unit extra passes -1 to UnitType.fromValue.
            this.unit = UnitType.fromValue(extras.getInt(KEY_UNIT, -1));
            this.useGender = extras.getBoolean(KEY_USE_GENDER, false);
            this.day = extras.getLong(KEY_DAY, UNSET);
        }

        if (savedInstanceState != null) {
            // Restored pages are merged without duplicates, the same rule updateCheckedPage keeps.
            ArrayList<Integer> pages = savedInstanceState.getIntegerArrayList(KEY_CHECKED_ITEMS);


            if (pages != null) {
                for (Integer i : pages) {
                    ArrayList checkedItems = this.pageIndicator.checkedItems;
                    boolean alreadyChecked = false;
                    for (int index = 0; index < checkedItems.size(); index++) {
                        if (i.equals(checkedItems.get(index))) {
                            alreadyChecked = true;
                            break;
                        }
                    }
                    if (!alreadyChecked) {
                        checkedItems.add(i);
                    }
                }
            }

            // Falls back to the unit just read from the intent when the key is absent.
            this.unit = UnitType.fromValue(savedInstanceState.getInt(KEY_UNIT, this.unit.value));
            this.useGender = savedInstanceState.getBoolean(KEY_USE_GENDER, false);

            this.day = savedInstanceState.getLong(KEY_DAY, UNSET);
            // KEY_LIFESTYLE is only written when lifestyle was set, so this fallback covers an
            // unset lifestyle.
            this.lifestyle = ActivityLevel.fromValue(savedInstanceState.getInt(KEY_LIFESTYLE, 10));
            this.gender = Gender.fromValue(savedInstanceState.getInt(KEY_GENDER, -1));
            this.weight = savedInstanceState.getInt(KEY_WEIGHT, -1);
            this.age = savedInstanceState.getInt(KEY_AGE, -1);
        }

        this.nextButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);

        // The first page depends on useGender; weight, age and finish pages always follow, giving
        // four pages.
        ArrayList<Fragment> pages = new ArrayList<>();
        if (useGender) {
            pages.add(new ElteRenGenderFragment());
        } else {
            pages.add(new ElteRenLifestyleFragment());
        }
        pages.add(new GoalWeightFragment());
        pages.add(new ElteRenAgeFragment());
        pages.add(new ElteRenFinishFragment());
        GoalPagerAdapter newAdapter = new GoalPagerAdapter(getSupportFragmentManager());
        // Starts at 1 and is recomputed right below from the restored checked pages; for example,
        // restored 0 and 1 give 3.
        newAdapter.mainCount = 1;
        newAdapter.pageCount = 4;
        newAdapter.fragments = pages;
        this.pagerAdapter = newAdapter;
        // Replaces the preset count with the list size, which is 4 here as well.
        newAdapter.pageCount = pages.size();


        GoalPagerAdapter goalPagerAdapter = this.pagerAdapter;
        int firstUncheckedPage = getFirstUncheckedPage();
        if (firstUncheckedPage != goalPagerAdapter.mainCount) {
            goalPagerAdapter.mainCount = firstUncheckedPage;
            goalPagerAdapter.notifyDataSetChanged();
        }

        this.pager.setAdapter(this.pagerAdapter);
        // Registers this activity for the scroll, state and selection callbacks above.
        this.pager.addOnPageChangeListener(this);
        this.pager.setPageTransformer(false, new ObjectFactory(4));

        // Builds one numbered circle per page, joined by short lines
        NumericCircleCheckIndicator indicator = this.pageIndicator;
        ViewPager indicatorPager = this.pager;
        int size = pages.size();
        indicator.viewPager = indicatorPager;
        // The indicator is rebuilt only when the pager has an adapter, which setAdapter above
        // provides.
        if (indicatorPager != null && indicatorPager.getAdapter() != null) {
            indicator.itemCount = size;
            indicator.selectedPosition = -1;
            indicator.removeAllViews();
            if (indicator.itemCount > 0) {
                int currentItem = indicator.viewPager.getCurrentItem();
                for (int page = 0; page < indicator.itemCount; page++) {
                    int textColor = 2131101315;
                    // A connecting line goes before every circle except the first, so n pages give
                    // n circles and n-1 lines.
                    if (page > 0) {
                        View line = new View(indicator.getContext());
                        line.setBackgroundResource(2131101315);
                        indicator.addView(line);
                        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) line.getLayoutParams();
                        lineParams.gravity = 17;
                        lineParams.width = (int) TypedValue.applyDimension(1, 16.0F,
                                indicator.getContext().getResources().getDisplayMetrics());
                        lineParams.height = (int) TypedValue.applyDimension(1, 2.0F,
                                indicator.getContext().getResources().getDisplayMetrics());
                        line.setLayoutParams(lineParams);
                    }
                    int pageNumber = page + 1;
                    boolean isCurrent = page == currentItem;
                    Integer pageItem = page;
                    Iterator iterator = indicator.checkedItems.iterator();
                    boolean isChecked = false;
                    while (iterator.hasNext()) {
                        if (((Integer) iterator.next()).equals(pageItem)) {
                            isChecked = true;
                            break;
                        }
                    }
                    TextView circle = new TextView(indicator.getContext());
                    // The current page gets its own background even if checked. A checked page
                    // that is not current shows its checked background with no number, and any
                    // other page shows its number.
                    circle.setBackgroundResource(isCurrent ? 2131232052 : isChecked ? 2131231950 : 2131232053);
                    circle.setText(!isCurrent && isChecked ? null : String.valueOf(pageNumber));
                    circle.setGravity(17);
                    Resources resources = indicator.getResources();
                    // Only the current page's number uses the second text color.
                    if (isCurrent) {
                        textColor = 2131100446;
                    }
                    circle.setTextColor(resources.getColor(textColor));
                    circle.setTextSize(10.0F);
                    circle.setTypeface(null, 1);
                    indicator.addView(circle);
                    LinearLayout.LayoutParams circleParams = (LinearLayout.LayoutParams) circle.getLayoutParams();
                    circleParams.gravity = 17;
                    circleParams.width = (int) TypedValue.applyDimension(1, 24.0F,
                            indicator.getContext().getResources().getDisplayMetrics());
                    circleParams.height = (int) TypedValue.applyDimension(1, 24.0F,
                            indicator.getContext().getResources().getDisplayMetrics());
                    circle.setLayoutParams(circleParams);
                }
            }
            // Removing the indicator's listener before adding it keeps it registered once if this
            // setup runs again. Calling onPageSelected with the current item brings the indicator
            // in line with the pager's start page.
            ViewPager attachedPager = indicator.viewPager;
            ViewPager.OnPageChangeListener listener = indicator.pageChangeListener;
            attachedPager.removeOnPageChangeListener(listener);
            indicator.viewPager.addOnPageChangeListener(listener);
            listener.onPageSelected(indicator.viewPager.getCurrentItem());
            indicator.postInvalidate();
        }

        // Logged on every creation, including recreation from saved state.
        AnalyticsHelper.initInstance(this).logEvent(null, "goal_calc_opened");
    }

    /**
     * The weight page's name for marking its page: a valid entry checks the current page (so the
     * pager lets the user go on), an invalid one unchecks it, as the other pages do through
     * updateCheckedPage.
     */
    public final void setNextEnabled(boolean enabled) {
        updateCheckedPage(enabled);
    }

    /**
     * Returns one more than the length of the run of checked pages counting up from 0, using a
     * sorted copy so the indicator's list keeps its order. Example: 3,0,1 sorts to 0,1,3; indices
     * 0 and 1 match, but 3 does not match 2, so the result is 3. An empty list gives 1.
     */
    public final int getFirstUncheckedPage() {
        List<Integer> checkedPagesCopy = new ArrayList(this.pageIndicator.getCheckedItems());
        Collections.sort(checkedPagesCopy);
        int uncheckedPage = 1;
        for (int i = 0; i < checkedPagesCopy.size() && checkedPagesCopy.get(i).intValue() == i; i++) {
            uncheckedPage++;
        }
        return uncheckedPage;
    }

    /**
     * Empties the adapter's fragment list so it no longer holds the page fragments once the
     * activity is gone.
     */
    @Override
    public final void onDestroy() {
        GoalPagerAdapter goalPagerAdapter = this.pagerAdapter;
        if (goalPagerAdapter != null) {
            if (goalPagerAdapter.fragments != null) {
                goalPagerAdapter.fragments.clear();
            }
        }
        super.onDestroy();
    }

    /**
     * Each resume tells the current page it is shown, guarded against a pager without an adapter.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!(this.pager == null || this.pager.getAdapter() == null))
            ((GoalPageCallbacks) ((GoalPagerAdapter) this.pager.getAdapter()).getItem(this.pager.getCurrentItem())).onPageShown();
    }

    /**
     * Saves the checked pages and every input so onCreate can restore them. Lifestyle is skipped
     * when null, so restore falls back to its default.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(KEY_CHECKED_ITEMS, this.pageIndicator.getCheckedItems());
        outState.putInt(KEY_UNIT, this.unit.value);
        outState.putBoolean(KEY_USE_GENDER, this.useGender);
        outState.putLong(KEY_DAY, this.day);
        outState.putInt(KEY_GENDER, this.gender.value);
        if (this.lifestyle != null) {
            outState.putInt(KEY_LIFESTYLE, this.lifestyle.value);
        }
        outState.putInt(KEY_WEIGHT, this.weight);
        outState.putInt(KEY_AGE, this.age);
    }

    /**
     * Converts the stored weight to grams: pounds in US units via LBS_TO_KG, otherwise the value
     * is taken as kilograms. Example: 150 lb gives 150 × 0.4536 × 1000 ≈ 68040, while 70 in the
     * other units gives 70000.
     */
    public final int getWeightGrams() {
        if (unit == UnitType.US) {
            return Math.round(this.weight * LBS_TO_KG * 1000);
        } else {
            return Math.round(this.weight * 1000);
        }
    }

    private static final float LBS_TO_KG = 0.4536f;

    private final static long UNSET = -5364666000000L;
    private final static String KEY_CHECKED_ITEMS = "goal_calc_checked_items";
    private final static String KEY_LIFESTYLE = "goal_calc_lifestyle";
    private final static String KEY_GENDER = "goal_calc_gender";
    private final static String KEY_WEIGHT = "goal_calc_weight";
    private final static String KEY_AGE = "goal_calc_age";
    private final static String KEY_UNIT = "goal_calc_unit";
    private final static String KEY_USE_GENDER = "goal_calc_use_gender";
    private final static String KEY_DAY = "goal_calc_day";
}
