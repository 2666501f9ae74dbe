/*
 * Final page of the goal setup flow. It computes a recommended daily amount from the unit, weight,
 * age and activity level held by the host ElteRenActivity, shows it in goalValueText, and offers
 * the two nearest preset amounts on the lower and higher buttons. Each of the three views carries
 * its amount and an origin code as tags, and swapGoalValues exchanges both together, so whatever
 * sits in goalValueText is what submitGoal commits. onPageRestored recomputes with a count-up
 * animation, and onItemSelected installs an amount chosen elsewhere as the main value. Once
 * submitGoal has run, onClick ignores later taps.
 */
package app.elteren.pages;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

import app.base.BaseFragment;
import com.google.firebase.database.Query;
import app.diary.RealtimeListener;
import app.target.DailyTargetCalculator;
import app.analytics.AnalyticsHelper;
import app.drink.DrinkTypes;
import app.util.ConverterHelper;
import bundles.ReminderBundles;
import g6.EnumMappers;
import app.format.VolumeFormatter;
import units.UnitType;
import units.UnitConverter;
import app.model.ActivityLevel;

public class ElteRenFinishFragment extends BaseFragment implements View.OnClickListener, GoalPageCallbacks {

    // Each goal view carries its amount (goal_value) and its page-source code (editor_header) as tags.
    public TextView goalValueText;
    public Button higherGoalButton;
    public Button lowerGoalButton;
    public ElteRenHost host;
    /**
     * Set from the default locale in onCreateView and passed to every VolumeFormatter call in this
     * class.
     */
    public boolean isRtlLayout = false;
    public Query pendingTask = null;
    public RealtimeListener pendingCallback = null;

    /**
     * Kept so a running count-up can be cancelled before a new one starts, and so onClick can
     * ignore taps until it ends.
     */
    public ValueAnimator goalAnimator = null;
    /**
     * Set at the very start of submitGoal, before any validation, so onClick ignores further taps
     * even when the submit returned early.
     */
    public boolean goalSubmitted;

    /**
     * Returns the element nearest to currentValue by absolute difference. On a tie the earlier
     * index wins, because only a strictly smaller distance replaces the best. The list must hold
     * at least one element, since index 0 is read unconditionally.
     */
    public static long findClosestValue(ArrayList<Long> candidateValues, long currentValue) {
        int closestIndex = 0;
        long closestDistance = Math.abs(candidateValues.get(0) - currentValue);
        for (int i = 1; i < candidateValues.size(); i++) {
            long distance = Math.abs(candidateValues.get(i) - currentValue);
            if (distance < closestDistance) {
                closestIndex = i;
                closestDistance = distance;
            }
        }
        return candidateValues.get(closestIndex);
    }

    @Override
    public final String getScreenName() {
        return "ElteRenPageFinishFragment";
    }

    /**
     * Recomputes the recommendation from the host's current inputs and rewrites all three goal
     * views, overwriting any earlier swap or custom entry. A null activity level falls back to
     * ActivityLevel.defaultActivityLevel, and age becomes a birth year by subtracting it from the
     * current calendar year.
     */
    public final void updateGoalValues(boolean animate) {
        ElteRenActivity elteRenActivity = (ElteRenActivity) this.host;
        UnitType unitType = elteRenActivity.unit;
        ActivityLevel activityLevel = elteRenActivity.lifestyle;
        if (activityLevel == null) {
            activityLevel = ActivityLevel.defaultActivityLevel;
        }
        int weightGrams = elteRenActivity.getWeightGrams();
        int age = ((ElteRenActivity) this.host).age;
        // The recommendation is calculated against a fixed reference day.
        DateTime referenceDay = new DateTime(-5364666000000L).withTimeAtStartOfDay();
        int divisor = 1;
        // The calculator gets a profile built from unit and birth year, plus a weight entry, a
        // lifestyle entry and a weather entry of 20, all stamped with the reference day; its
        // summed amount becomes the goal.
        long goalAmount = new DailyTargetCalculator(null, new UserProfile(Integer.valueOf(unitType.value), Integer.valueOf(Calendar.getInstance().get(1) - age)), new WaterEntry(Long.valueOf(referenceDay.withTimeAtStartOfDay().getMillis()), Integer.valueOf(weightGrams), null), new LifestyleEntity(referenceDay.getMillis(), activityLevel), new WeatherData(referenceDay, 20)).calculate().getSumAmount();
        // Amount and origin code 30 go into the tags before any text is set, so the tags already
        // hold the final goal while the animation is still counting.
        this.goalValueText.setTag(R.id.goal_value, Long.valueOf(goalAmount));
        this.goalValueText.setTag(R.id.editor_header, 30);
        UnitType usUnit = UnitType.US;
        // The animated path does not set the text itself; it hands the target count, divisor and
        // decimal count to AmountTextUpdater.
        if (animate) {
            ValueAnimator valueAnimator = this.goalAnimator;
            if (valueAnimator != null && valueAnimator.isRunning()) {
                this.goalAnimator.cancel();
            }
            // The detailed string is used only to count the digits after the first '.'. For
            // example, "2.5" gives 1 decimal and "2" gives 0.
            String formatted = VolumeFormatter.formatAmountDetailed(goalAmount, unitType, this.isRtlLayout, false, true, -1);
            int decimals = 0;
            if (formatted != null && formatted.contains(".")) {
                decimals = (formatted.length() - formatted.indexOf(".")) - 1;
            }
            int animationTarget;
            // For US units the animation counts to the amount divided by this constant, rounded,
            // and divisor stays 1.
            if (unitType == usUnit) {
                animationTarget = (int) Math.round(goalAmount / 2.9573529E07d);
            } else {
                // Otherwise the millilitre value is divided by 1000, 100 or 10 for 0, 1 or 2
                // decimals. For example, 2500 ml with 1 decimal animates to 25. With 3 or more
                // decimals divisor stays 1.
                if (decimals == 0) {
                    divisor = 1000;
                } else if (decimals == 1) {
                    divisor = 100;
                } else if (decimals == 2) {
                    divisor = 10;
                }
                animationTarget = ((int) UnitConverter.toMilliliters(goalAmount)) / divisor;
            }
            // Counts from 0 to the target over 750 ms along a cubic Bezier easing curve.
            this.goalAnimator = ValueAnimator.ofInt(0, animationTarget);
            this.goalAnimator.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
            this.goalAnimator.setDuration(750L);
            this.goalAnimator.addUpdateListener(new AmountTextUpdater(this, unitType, divisor, decimals));
            this.goalAnimator.start();
        } else {
            this.goalValueText.setText(VolumeFormatter.formatAmount(goalAmount, unitType, this.isRtlLayout));
        }
        // Candidates come from the unit's preset list minus any entry equal to the goal, so
        // neither button can repeat the main value. At least two must remain, or one of the
        // findClosestValue calls below fails.
        long[] goalValues = unitType == usUnit ? VolumeFormatter.usGoalValues : VolumeFormatter.metricGoalValues;
        ArrayList<Long> arrayList = new ArrayList<>();
        for (long value : goalValues) {
            if (value != goalAmount) {
                arrayList.add(Long.valueOf(value));
            }
        }
        // With candidates 1500, 2000 and 2500 and a goal of 1800, the closest is 2000. It is then
        // removed, and the second search runs against 2000, not the goal; 1500 and 2500 tie at
        // 500, and 1500 wins by coming first.
        long closest = findClosestValue(arrayList, goalAmount);
        arrayList.remove(Long.valueOf(closest));
        long secondClosest = findClosestValue(arrayList, closest);
        // The two picks are then ordered so that closest holds the smaller one and higherValue the
        // larger.
        long higherValue = closest > secondClosest ? closest : secondClosest;
        if (closest > secondClosest) {
            closest = secondClosest;
        }
        // lowerGoalButton receives the smaller of the two alternatives and higherGoalButton the
        // larger. In the example above that is 1500 and 2000.
        this.lowerGoalButton.setTag(R.id.goal_value, Long.valueOf(closest));
        // Both alternatives carry origin code 20, distinct from the calculated 30 and the 10 that
        // onItemSelected sets, so a swap moves the origin along with the amount.
        this.lowerGoalButton.setTag(R.id.editor_header, 20);
        this.lowerGoalButton.setText(VolumeFormatter.formatAmount(((Long) this.lowerGoalButton.getTag(R.id.goal_value)).longValue(), unitType, this.isRtlLayout));
        this.higherGoalButton.setTag(R.id.goal_value, Long.valueOf(higherValue));
        this.higherGoalButton.setTag(R.id.editor_header, 20);
        this.higherGoalButton.setText(VolumeFormatter.formatAmount(((Long) this.higherGoalButton.getTag(R.id.goal_value)).longValue(), unitType, this.isRtlLayout));
    }

    /**
     * Exchanges amount, origin code and text between an alternative button and the main goal view.
     * Codes are mapped through EnumMappers.toProviderValue and back with toProviderCode. If either
     * amount tag is missing or either code maps to 0, nothing changes. The main view gets the
     * detailed format and the button the short one.
     */
    public final void swapGoalValues(Button button, TextView textView) {
        Long buttonAmount = (Long) button.getTag(R.id.goal_value);
        int buttonSource = EnumMappers.toProviderValue((Integer) button.getTag(R.id.editor_header));
        Long textAmount = (Long) textView.getTag(R.id.goal_value);
        int textSource = EnumMappers.toProviderValue((Integer) textView.getTag(R.id.editor_header));
        if (buttonAmount == null || textAmount == null || buttonSource == 0 || textSource == 0) {
            return;
        }
        button.setText(VolumeFormatter.formatAmount(textAmount.longValue(), ((ElteRenActivity) this.host).unit, this.isRtlLayout));
        button.setTag(R.id.goal_value, textAmount);
        button.setTag(R.id.editor_header, Integer.valueOf(EnumMappers.toProviderCode(textSource)));
        textView.setText(VolumeFormatter.formatAmountDetailed(buttonAmount.longValue(), ((ElteRenActivity) this.host).unit, this.isRtlLayout, true, true, -1));
        textView.setTag(R.id.goal_value, buttonAmount);
        textView.setTag(R.id.editor_header, Integer.valueOf(EnumMappers.toProviderCode(buttonSource)));
    }

    /**
     * Treats currentTab as an amount in the given unit, switches the host to that unit, and
     * recomputes the suggestions; if the amount differs from the recommendation, it becomes the
     * main value.
     */
    @Override
    public void onItemSelected(int currentTab, UnitType unitType) {
        long customAmount;
        if (isAdded() && this.host != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
            View view = getView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (unitType == UnitType.US) {
                customAmount = UnitConverter.fromUsValue(currentTab);
            } else {
                // Metric amounts are scaled by 1,000,000 to match the scale of the goal_value tags
                // they are compared with; US amounts go through UnitConverter.fromUsValue instead.
                customAmount = currentTab * 1000000L;
            }
            ElteRenActivity elteRenActivity = (ElteRenActivity) this.host;
            if (elteRenActivity.unit != unitType) {
                elteRenActivity.unit = unitType;
            }
            // Resetting all three views first means the swaps below always start from the
            // calculated goal, the lower alternative and the higher one.
            updateGoalValues(false);
            if (((Long) this.goalValueText.getTag(R.id.goal_value)).longValue() != customAmount) {
                // The two swaps rotate the values. With main C, lower L and higher H, the first
                // gives lower C and main L, and the second gives higher L and main H. Main is then
                // overwritten by the custom amount with code 10, so the buttons offer C and L
                // while H is dropped.
                swapGoalValues(this.lowerGoalButton, this.goalValueText);
                swapGoalValues(this.higherGoalButton, this.goalValueText);
                this.goalValueText.setText(VolumeFormatter.formatAmount(customAmount, unitType, this.isRtlLayout));
                this.goalValueText.setTag(R.id.goal_value, Long.valueOf(customAmount));
                this.goalValueText.setTag(R.id.editor_header, 10);
            }
        }
    }

    /**
     * Commits whatever goalValueText holds, ending silently if the amount tag is missing or its
     * code maps to 0. When the host's useGender flag is set, it reads the user's "trgt" data for
     * the host's day once, leaves the rest to GoalTimeListener and logs nothing here.
     */
    public final void submitGoal() {
        this.goalSubmitted = true;
        Long goalAmount = (Long) this.goalValueText.getTag(R.id.goal_value);
        int pageSource = EnumMappers.toProviderValue((Integer) this.goalValueText.getTag(R.id.editor_header));
        if (goalAmount == null || pageSource == 0) {
            return;
        }
        ElteRenActivity elteRenActivity = (ElteRenActivity) this.host;
        if (elteRenActivity.useGender) {
            DateTime day = new DateTime(elteRenActivity.day);
            ReminderBundles.forDay(day, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "trgt")).addListenerForSingleValueEvent(new GoalTimeListener(this, day, pageSource, goalAmount));
            return;
        }
        AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
        long goalValue = goalAmount.longValue();
        UnitType unitType = ((ElteRenActivity) this.host).unit;
        Bundle bundle = new Bundle();
        // One bundle is shared by every event below; goal_ml is the amount converted to
        // millilitres.
        bundle.putLong("goal_ml", UnitConverter.toMilliliters(goalValue));
        bundle.putString("goal_formatted", analytics.formatGoal(unitType, goalValue));
        bundle.putString("unit", AnalyticsHelper.unitName(unitType, "empty"));
        bundle.putString("page", AnalyticsHelper.pageName(pageSource, "empty"));
        analytics.logEvent(bundle, "goal_calc_finish_pressed");
        // The origin is sorted into 0, 1 or 2, logged as custom, predefined or calculated; any
        // other result logs no extra event.
        int sourceType = DrinkTypes.pageSourceType(pageSource);
        if (sourceType == 0) {
            analytics.logEvent(bundle, "goal_calc_finish_with_custom");
        } else if (sourceType == 1) {
            analytics.logEvent(bundle, "goal_calc_finish_with_predefined");
        } else if (sourceType == 2) {
            analytics.logEvent(bundle, "goal_calc_finish_with_calculated");
        }
        analytics.logSetupGoalFinished(goalValue, unitType, pageSource, "goal_calc");
        ConverterHelper.disableUnsupportedTransactions(getContext());
        // Finishing continues in QuickGoalFinisher when the auth listener fires, carrying the
        // committed amount and origin code.
        FirebaseAuth.getInstance().addAuthStateListener(new QuickGoalFinisher(this, goalAmount, pageSource));
    }

    @Override
    public void onPageRestored() {
        if (isAdded()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
            View view = getView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            updateGoalValues(true);
        }
    }

    @Override
    public void onEditStarted() {
        if (isAdded()) {
            submitGoal();
        }
    }

    @Override
    public void onEditStopped() {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the count-up runs and after any submit.
        ValueAnimator valueAnimator = this.goalAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }
        if (!this.goalSubmitted) {
            int id = view.getId();
            if (id == R.id.goal_finish_button) {
                submitGoal();
                return;
            }
            // Only the not-now button gets past this block; every other id returns, and unknown
            // ids do nothing.
            if (id != R.id.goal_not_now_button) {
                if (id == R.id.goal_lower_button) {
                    swapGoalValues(this.lowerGoalButton, this.goalValueText);
                    return;
                } else {
                    if (id == R.id.goal_higher_button) {
                        swapGoalValues(this.higherGoalButton, this.goalValueText);
                        return;
                    }
                    return;
                }
            }
            // Opens CustomGoalActivity with the current unit's value under
            // customgoalactivity.unit, using request code 10582.
            FragmentActivity activity = getActivity();
            FragmentActivity activity2 = getActivity();
            UnitType unitType = ((ElteRenActivity) this.host).unit;
            int defaultValue = CustomGoalActivity.defaultValue;
            Intent intent = new Intent(activity2, CustomGoalActivity.class);
            intent.putExtra("customgoalactivity.unit", unitType.value);
            activity.startActivityForResult(intent, 10582);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be the ElteRenActivity, since the methods cast it to that class.
        this.host = (ElteRenHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        boolean isRtl = false;
        View rootView = layoutInflater.inflate(R.layout.fragment_firstrun_goal_calc_finish, viewGroup, false);
        ((TextView) rootView.findViewById(R.id.goal_text)).setText(getString(R.string.ftu_goal_calculator_recommended_goal).toUpperCase());
        this.goalValueText = (TextView) rootView.findViewById(R.id.goal_value_text);
        this.lowerGoalButton = (Button) rootView.findViewById(R.id.goal_lower_button);
        this.higherGoalButton = (Button) rootView.findViewById(R.id.goal_higher_button);
        TextView textView = (TextView) rootView.findViewById(R.id.goal_description_text);
        this.lowerGoalButton.setOnClickListener(this);
        this.higherGoalButton.setOnClickListener(this);
        try {
            // Layout direction 1 is right-to-left; any exception leaves isRtlLayout false.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
                isRtl = true;
            }
        } catch (Exception ignored) {
        }
        this.isRtlLayout = isRtl;
        rootView.findViewById(R.id.goal_not_now_button).setOnClickListener(this);
        rootView.findViewById(R.id.goal_finish_button).setOnClickListener(this);
        return rootView;
    }
}
