/*
 * Collects the user's age on one page of a paged goal setup. The picker gets two bound configs and
 * the host activity's stored age. Picker and page callbacks then drive it: a completed selection
 * logs an analytics event, writes the age back to the host, marks the page checked and advances.
 * The hasChangedAge flag is shared by onAgeSelected, onPageRestored and onNextPressed, so
 * validation only runs after the user has picked an age once.
 */
package app.elteren.pages;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.EditTextUnitSwitcher;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

import app.analytics.AnalyticsHelper;
import app.base.BaseFragment;
import app.invalidation.InvalidationRunnable;
import units.UnitConverter;
import units.UnitType;

/**
 * Age page fragment, performing data collection for goal calculation.
 *
 */
public class ElteRenAgeFragment extends BaseFragment implements GoalPickerListener, GoalPageCallbacks {

    /**
     * Posted by onPageShown with a 500 ms delay and never run directly here.
     */
    public final InvalidationRunnable focusRunnable = new InvalidationRunnable(this, 10);

    public EditTextUnitSwitcher agePicker;
    public View ageIndicator;

    public ElteRenHost host;
    /**
     * Only onAgeSelected sets this, and nothing here clears it. Until it is set, restoring the
     * page skips validation and onNextPressed leaves the host untouched.
     */
    public boolean hasChangedAge = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(2131624093, container, false);

        this.agePicker = view.findViewById(R.id.ageField);
        this.ageIndicator = view.findViewById(R.id.ageBtn);

        final TextView ageTitle = view.findViewById(R.id.ageLabel);
        ageTitle.setText(getString(2131952962).toUpperCase());

        final String metricLabel = this.requireContext().getString(2131951781);
        final String metricPrompt = this.requireContext().getString(2131951783);
        final String metricSecondaryPrompt = this.requireContext().getString(2131951782);
        // The first config allows 6 to 122. createDataHolder copies each bound into both its US
        // and metric fields.
        final AmountPickerConfig metricValues = createDataHolder(UnitType.METRIC, 122, 6, metricLabel, metricPrompt, metricSecondaryPrompt, true);

        final String imperialLabel = this.requireContext().getString(2131951781);
        final String imperialPrompt = this.requireContext().getString(2131951785);
        final String imperialSecondaryPrompt = this.requireContext().getString(2131951784);
        // This set passes max 90 and min 13, and its last argument is false, so underMinFormatted
        // is off here.
        final AmountPickerConfig imperialValues = createDataHolder(UnitType.METRIC, 90, 13, imperialLabel, imperialPrompt, imperialSecondaryPrompt, false);

        // The host must be a ElteRenActivity; the picker receives the age it already holds.
        this.agePicker.setup(UnitConverter.current(), ((ElteRenActivity) this.host).age, 3, metricValues, imperialValues, this);
        return view;
    }

    /**
     * Builds one picker config. A single min and max fill both unit slots. The label becomes the
     * empty-field message, the primary text becomes the over-maximum message and the secondary
     * text becomes the under-minimum message. overMaxFormatted is always false.
     */
    private static AmountPickerConfig createDataHolder(UnitType unit, int max, int min, String label, String primaryMessage, String secondaryMessage, boolean secondaryHighlighted) {
        final AmountPickerConfig values = new AmountPickerConfig();
        values.unit = unit;
        values.usMaximum = max;
        values.metricMaximum = max;
        values.usMinimum = min;
        values.metricMinimum = min;
        values.emptyMessage = label;
        values.overMaxFormatted = false;
        values.overMaxMessage = primaryMessage;
        values.underMinFormatted = secondaryHighlighted;
        values.underMinMessage = secondaryMessage;
        return values;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement ElteRenHost, and other methods cast it to
        // ElteRenActivity, so any other host throws ClassCastException.
        this.host = (ElteRenHost) this.getActivity();
    }

    @Override
    public void onPageShown() {
        // The picker exists only after onCreateView, so a page shown earlier, or a fragment that
        // has been detached, is ignored.
        if (this.isAdded() && this.agePicker != null) {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(this.focusRunnable, 500);
        }
    }

    @Override
    public void onPageRestored() {
        if (this.isAdded() && this.agePicker != null) {
            // Reloads the host's age each time, so an age set through onNextPressed shows again
            // when the page comes back.
            this.agePicker.setAmount(((ElteRenActivity) this.host).age);
            this.agePicker.focusInput();

            if (this.hasChangedAge) {
                this.agePicker.validate(false);
            }
        }
    }

    @Override
    public void onPickerScrolled(int amount, UnitType units) {
    }

    @Override
    public void onEditStarted() {
        if (this.isAdded()) {
            // Starting an edit validates with true, and stopping validates with false. Both are
            // skipped once the fragment is detached.
            this.agePicker.validate(true);
        }
    }

    @Override
    public void onEditStopped() {
        if (this.isAdded()) {
            this.agePicker.validate(false);
        }
    }

    @Override
    public void onItemSelected(int amount, UnitType units) {
    }

    @Override
    public void onPickerDismissed(int amount, UnitType units) {
    }

    @Override
    public void onValueUpdated(int amount, UnitType units) {
        animateViewAlpha();
    }

    @Override
    public void onValueChanged(int amount, UnitType units) {
        animateViewAlpha();
    }

    @Override
    public void onAgeSelected(int age, UnitType units) {
        // The age is logged before it is stored, so the event records the value passed in even if
        // later steps fail.
        final AnalyticsHelper analytics = AnalyticsHelper.initInstance(this.getContext());
        final Bundle bundle = new Bundle();
        bundle.putInt("age", age);
        analytics.logEvent(bundle, "goal_calc_age_entered");

        this.hasChangedAge = true;

        ((ElteRenActivity) this.host).age = age;
        ((ElteRenActivity) this.host).updateCheckedPage(true);

        ((ElteRenActivity) this.host).moveToNextPage();
    }

    @Override
    public void onUnitSelected(UnitType value) {
    }

    @Override
    public void onPageSelected() {
        animateViewAlpha();
    }

    /**
     * Returns quietly before onCreateView has run. Otherwise each call starts a new animator
     * toward 0.4 from the current alpha, so repeated calls after the first have no visible effect.
     */
    private void animateViewAlpha() {
        if (this.ageIndicator == null) {
            return;
        }

        ObjectAnimator animation = ObjectAnimator.ofFloat(this.ageIndicator, "alpha", 0.4f);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator(2.0f));
        animation.start();
    }

    @Override
    public void onNextPressed() {
        if (this.hasChangedAge) {
            // -1 means the picker holds no valid age. The host's previous age is then kept and the
            // page is marked unchecked.
            final int age = this.agePicker.getValidAmount();

            if (age != -1) {
                ((ElteRenActivity) this.host).age = age;
            }

            ((ElteRenActivity) this.host).updateCheckedPage(age != -1);
        }
    }

    @Override
    public String getScreenName() {
        // Fixed name reported for this screen. It differs from the class name.
        return "ElteRenPageAgeFragment";
    }
}
