/*
 * Setup page where the user picks female, male or non-binary. A tap stores the matching Gender on
 * the host ElteRenActivity, logs it and moves on to the next page. The buttons' selected state is
 * redrawn from the host's value, and trying to leave with no choice made shakes all three buttons
 * instead of advancing. onEditStarted tries to advance, while onEditStopped only validates.
 */
package app.elteren.pages;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import app.analytics.AnalyticsHelper;
import app.model.Gender;
import units.UnitType;
import app.base.BaseFragment;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

public class ElteRenGenderFragment extends BaseFragment implements View.OnClickListener, GoalPageCallbacks {

    /**
     * One animator per button, created on the first shake and reused afterwards.
     */
    public ObjectAnimator maleShakeAnimator = null;
    public ObjectAnimator femaleShakeAnimator = null;
    public ObjectAnimator nonBinaryShakeAnimator = null;
    public View maleButton;
    public View femaleButton;
    public View nonBinaryButton;
    public ElteRenHost host;

    /**
     * Rotates the view through -5 and 5 degrees and back to 0 over 750 ms. The animator is built
     * only when none is passed in, so callers must store the returned one.
     */
    public static ObjectAnimator shakeView(View button, ObjectAnimator shakeAnimator) {
        if (shakeAnimator == null) {
            shakeAnimator = ObjectAnimator.ofFloat(button, "rotation", 0.0f, -5.0f, 5.0f, -5.0f, 5.0f, -5.0f, 0.0f);
            shakeAnimator.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
            shakeAnimator.setDuration(750L);
        }
        shakeAnimator.start();
        return shakeAnimator;
    }

    @Override
    public final String getScreenName() {
        return "ElteRenPageGenderFragment";
    }

    /**
     * Selects only the button matching the host's gender ordinal 0, 1 or 2, and clears all three
     * for ordinal 3. Any other ordinal leaves the buttons as they were.
     */
    public final void refreshGenderSelection() {
        int ordinal = ((ElteRenActivity) this.host).gender.ordinal();
        if (ordinal == 0) {
            this.femaleButton.setSelected(true);
            this.maleButton.setSelected(false);
            this.nonBinaryButton.setSelected(false);
        } else if (ordinal == 1) {
            this.femaleButton.setSelected(false);
            this.maleButton.setSelected(true);
            this.nonBinaryButton.setSelected(false);
        } else if (ordinal == 2) {
            this.femaleButton.setSelected(false);
            this.maleButton.setSelected(false);
            this.nonBinaryButton.setSelected(true);
        } else {
            if (ordinal != 3) {
                return;
            }
            this.femaleButton.setSelected(false);
            this.maleButton.setSelected(false);
            this.nonBinaryButton.setSelected(false);
        }
    }

    /**
     * Returns false without moving on while the gender is NOT_SET. Otherwise it marks the page as
     * checked on the host and advances if asked. The selection is redrawn first so the buttons
     * match the host.
     */
    public final boolean tryProceedWithGender(boolean moveNextPage) {
        refreshGenderSelection();
        ElteRenActivity elteRenActivity = (ElteRenActivity) this.host;
        if (elteRenActivity.gender == Gender.NOT_SET) {
            // Shake the choices to hint that one has to be picked first.
            this.maleShakeAnimator = shakeView(this.maleButton, this.maleShakeAnimator);
            this.femaleShakeAnimator = shakeView(this.femaleButton, this.femaleShakeAnimator);
            this.nonBinaryShakeAnimator = shakeView(this.nonBinaryButton, this.nonBinaryShakeAnimator);
            return false;
        }
        elteRenActivity.updateCheckedPage(true);
        if (moveNextPage) {
            ((ElteRenActivity) this.host).moveToNextPage();
        }
        return true;
    }

    @Override
    public void onItemSelected(int currentTab, UnitType unitType) {
    }

    @Override
    public void onPageRestored() {
        if (isAdded()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
            View view = getView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Both edit callbacks validate the choice; only this one also advances.
     */
    @Override
    public void onEditStarted() {
        if (isAdded()) {
            tryProceedWithGender(true);
        }
    }

    @Override
    public void onEditStopped() {
        if (isAdded()) {
            tryProceedWithGender(false);
        }
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goal_gender_woman_button || id == R.id.goal_gender_man_button || id == R.id.goal_gender_non_binary_button) {
            // The gender comes from the numeric tag set in onCreateView, read back through its
            // string form.
            Gender genderFromValue = Gender.fromValue(Integer.parseInt(String.valueOf(view.getTag())));
            AnalyticsHelper analytics = AnalyticsHelper.initInstance(view.getContext());
            Bundle bundle = new Bundle();
            String logValue = "empty";
            int ordinal = genderFromValue.ordinal();
            // The logged value follows the enum ordinal; ordinals other than 0 to 2 log "empty".
            if (ordinal == 0) {
                logValue = "female";
            } else if (ordinal == 1) {
                logValue = "male";
            } else if (ordinal == 2) {
                logValue = "non-binary";
            }
            bundle.putString("lifestyle", logValue);
            analytics.logEvent(bundle, "goal_calc_gender_selected");
            ((ElteRenActivity) this.host).gender = genderFromValue;
            tryProceedWithGender(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host = (ElteRenHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_firstrun_goal_calc_gender, viewGroup, false);
        ((TextView) rootView.findViewById(R.id.goal_text)).setText(getString(R.string.label_gender).toUpperCase());
        View femaleView = rootView.findViewById(R.id.goal_gender_woman_button);
        this.femaleButton = femaleView;
        // Tags 1, 2 and 3 are the values onClick passes to Gender.fromValue.
        femaleView.setTag(1);
        this.femaleButton.setOnClickListener(this);
        View maleView = rootView.findViewById(R.id.goal_gender_man_button);
        this.maleButton = maleView;
        maleView.setTag(2);
        this.maleButton.setOnClickListener(this);
        View nonBinaryView = rootView.findViewById(R.id.goal_gender_non_binary_button);
        this.nonBinaryButton = nonBinaryView;
        nonBinaryView.setTag(3);
        this.nonBinaryButton.setOnClickListener(this);
        // Reflects any gender already stored on the host.
        refreshGenderSelection();
        return rootView;
    }
}
