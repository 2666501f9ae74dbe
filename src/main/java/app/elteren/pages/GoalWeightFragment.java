/*
 * Runs the weight page of the goal calculator. onCreateView seeds the weight input with two range
 * configs and the host's stored weight and unit, and registers this fragment as its listener, so
 * picker and edit callbacks come back here. A pick in onAgeSelected logs it, writes weight and
 * unit to the host and advances; after that, onNextPressed re-reads the typed amount and enables
 * Next only when it is valid. Value changes and page selection fade the cover overlay.
 */
package app.elteren.pages;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsHelper;
import app.base.BaseFragment;
import app.invalidation.InvalidationRunnable;
import units.UnitType;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.EditTextUnitSwitcher;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

/**
 * Weight page of the goal calculator. Every host access casts it to ElteRenActivity, so the
 * page only works inside that activity. A picked weight and unit are written back to it.
 */
public class GoalWeightFragment extends BaseFragment implements GoalPickerListener, GoalPageCallbacks {

    /**
     * Serves both as the fade duration and as the delay before refreshRunnable runs in
     * onPageShown, so the refresh comes after a fade started at page selection.
     */
    private static final int FADE_OUT_MILLIS = 500;
    public ElteRenHost host;
    public View overlay;
    public final InvalidationRunnable refreshRunnable = new InvalidationRunnable(this, 11);
    public EditTextUnitSwitcher weightInput;

    /**
     * Set only in onAgeSelected and never cleared here; until it is true, onNextPressed does
     * nothing and onPageRestored skips validation.
     */
    public boolean weightPicked = false;

    @Override
    @NonNull
    public final String getScreenName() {
        return "ElteRenPageWeightFragment";
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the interface type, but all later uses cast to ElteRenActivity. Any other
        // host throws ClassCastException at first use.
        host = (ElteRenHost) getActivity();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goal_weight, container, false);

        weightInput = rootView.findViewById(R.id.weight);
        overlay = rootView.findViewById(R.id.cover);

        TextView label = rootView.findViewById(R.id.weight_label);
        label.setText(getString(R.string.lbl_weight).toUpperCase());

        Context context = getContext();

        // First config given to setup: metric 10 to 600, US 20 to 1500; only its under-minimum
        // message is marked formatted.
        AmountPickerConfig kgConfig = new AmountPickerConfig();
        kgConfig.unit = ((ElteRenActivity)host).unit;
        kgConfig.metricMaximum = 600;
        kgConfig.usMaximum = 1500;
        kgConfig.metricMinimum = 10;
        kgConfig.usMinimum = 20;
        kgConfig.emptyMessage = context.getString(R.string.dialog_weight_title);
        kgConfig.overMaxFormatted = false;
        kgConfig.overMaxMessage = context.getString(R.string.msg_weight_advice_top);
        kgConfig.underMinFormatted = true;
        kgConfig.underMinMessage = context.getString(R.string.msg_weight_advice_bottom);

        // Second config, with narrower bounds: metric 30 to 200, US 65 to 450; neither message is
        // marked formatted.
        AmountPickerConfig ozConfig = new AmountPickerConfig();
        ozConfig.unit = ((ElteRenActivity)host).unit;
        ozConfig.metricMaximum = 200;
        ozConfig.usMaximum = 450;
        ozConfig.metricMinimum = 30;
        ozConfig.usMinimum = 65;
        ozConfig.emptyMessage = context.getString(R.string.dialog_weight_title);
        ozConfig.overMaxFormatted = false;
        ozConfig.overMaxMessage = context.getString(2131953366);
        ozConfig.underMinFormatted = false;
        ozConfig.underMinMessage = context.getString(2131953365);

        // Seeds the input with the host's current unit and weight, so reopening the page shows the
        // last stored values, and passes this fragment as the listener.
        weightInput.setup(((ElteRenActivity)host).unit,  ((ElteRenActivity)host).weight, 1,
                kgConfig,
                ozConfig,
                this
        );

        return rootView;
    }

    @Override
    public final void onNextPressed() {
        if (weightPicked) {
            // save the data
            int amount = weightInput.getValidAmount();
            // getValidAmount gives -1 for an invalid entry; then the host keeps its previous
            // weight and Next is disabled, while a valid amount such as 70 is stored and enables
            // Next.
            if(amount != -1)
                ((ElteRenActivity)host).weight = amount;

            ((ElteRenActivity)host).setNextEnabled(amount != -1);
        }
    }

    @Override
    public final void onItemSelected(int ml, UnitType unit) { }

    @Override
    public final void onAgeSelected(int value, UnitType unit) {
        // log event
        AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
        String unitName = AnalyticsHelper.unitName(unit, "empty");
        Bundle parameters = new Bundle();
        parameters.putInt("weight",value);
        parameters.putString("unit", unitName);
        analytics.logEvent(parameters, "goal_calc_weight_entered");

        // Host state is written before moveToNextPage, so the next page sees the new weight and
        // unit.
        weightPicked = true;
        ((ElteRenActivity)host).unit = unit;
        ((ElteRenActivity)host).weight = value;
        ((ElteRenActivity)host).setNextEnabled(true);
        ((ElteRenActivity)host).moveToNextPage();
    }

    @Override
    public final void onEditStarted() {
        // Callbacks can arrive after the fragment is detached; isAdded keeps them from touching
        // the input then.
        if(isAdded())
            weightInput.validate(true);
    }

    @Override
    public final void onEditStopped() {
        if(isAdded())
            weightInput.validate(false);
    }

    @Override
    public final void onValueChanged(int value, UnitType unit) {
        fadeOverlay();
    }

    @Override
    public final void onValueUpdated(int value, UnitType unit) {
        fadeOverlay();
    }

    @Override
    public final void onPickerDismissed(int value, UnitType unit) { }

    @Override
    public final void onUnitSelected(UnitType unit) {
        // log event
        AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
        // Logs the new unit, then writes only the unit to the host; the stored weight and
        // weightPicked stay as they are.
        String unitName = AnalyticsHelper.unitName(unit, "empty");
        Bundle parameters = new Bundle();
        parameters.putString("unit", unitName);
        analytics.logEvent(parameters, "goal_calc_weight_unit_changed");

        ((ElteRenActivity)host).unit = unit;
    }

    @Override
    public final void onPickerScrolled(int value, UnitType unit) { }

    @Override
    public final void onPageSelected() {
        fadeOverlay();
    }

    @Override
    public final void onPageShown() {
        if(isAdded() && weightInput !=null) {
            new Handler().postDelayed(refreshRunnable, FADE_OUT_MILLIS);
        }
    }

    @Override
    public final void onPageRestored() {

        if(isAdded()) {
            if (weightInput != null) {
                // Reloads amount and unit from the host, so the input matches whatever the host
                // holds now, then focuses the input.
                weightInput.setAmount(( (ElteRenActivity) host).weight);
                weightInput.setUnit(( (ElteRenActivity) host).unit);
                weightInput.focusInput();
                if(weightPicked)
                    weightInput.validate(false);
            }
        }
    }

    // fades the overlay to 40% alpha
    public final void fadeOverlay() {
        // overlay is assigned in onCreateView; calls made before that return without animating.
        if(overlay == null) return;

        // Each call starts a new animator from the current alpha toward 0.4 over 500 ms, so
        // repeated calls end at the same value.
        ObjectAnimator fader =
                ObjectAnimator.ofFloat(overlay, "alpha", 0.4f);

        fader.setDuration(FADE_OUT_MILLIS);
        fader.setInterpolator(new DecelerateInterpolator(2f));
        fader.start();
    }
}
