/*
 * Setup page where the user picks one of four activity levels. A tap stores the matching
 * ActivityLevel on the host ElteRenActivity, logs it and moves to the next page. A null level on
 * the host means nothing is picked yet; the buttons then all show unselected, and trying to leave
 * shakes all four instead of advancing. onEditStarted tries to advance, while onEditStopped only
 * validates.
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
import app.model.ActivityLevel;
import units.UnitType;
import app.base.BaseFragment;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

public class ElteRenLifestyleFragment extends BaseFragment implements View.OnClickListener, GoalPageCallbacks {

    /**
     * One animator per button, created on the first shake and reused afterwards.
     */
    public ObjectAnimator inactiveShakeAnimator = null;
    public ObjectAnimator normalShakeAnimator = null;
    public ObjectAnimator activeShakeAnimator = null;
    public ObjectAnimator veryActiveShakeAnimator = null;
    public View inactiveButton;
    public View normalButton;
    public View activeButton;
    public View veryActiveButton;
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
        return "ElteRenPageLifestyleFragment";
    }

    /**
     * Redraws the four buttons from the host's level. Null clears them all, and ordinals 0 to 3
     * select inactive, normal, active or very active respectively. Any other ordinal leaves the
     * buttons unchanged.
     */
    public final void refreshLifestyleSelection() {
        ActivityLevel level = ((ElteRenActivity) this.host).lifestyle;
        if (level == null) {
            this.inactiveButton.setSelected(false);
            this.normalButton.setSelected(false);
            this.activeButton.setSelected(false);
            this.veryActiveButton.setSelected(false);
            return;
        }
        int ordinal = level.ordinal();
        if (ordinal == 0) {
            this.inactiveButton.setSelected(true);
            this.normalButton.setSelected(false);
            this.activeButton.setSelected(false);
            this.veryActiveButton.setSelected(false);
        } else if (ordinal == 1) {
            this.inactiveButton.setSelected(false);
            this.normalButton.setSelected(true);
            this.activeButton.setSelected(false);
            this.veryActiveButton.setSelected(false);
        } else if (ordinal == 2) {
            this.inactiveButton.setSelected(false);
            this.normalButton.setSelected(false);
            this.activeButton.setSelected(true);
            this.veryActiveButton.setSelected(false);
        } else {
            if (ordinal != 3) {
                return;
            }
            this.inactiveButton.setSelected(false);
            this.normalButton.setSelected(false);
            this.activeButton.setSelected(false);
            this.veryActiveButton.setSelected(true);
        }
    }

    /**
     * Returns false without moving on while the host's lifestyle is null. Otherwise it marks the
     * page as checked and advances if asked. The buttons are redrawn first so they match the host.
     */
    public final boolean tryProceedWithLifestyle(boolean moveNextPage) {
        refreshLifestyleSelection();
        ElteRenActivity elteRenActivity = (ElteRenActivity) this.host;
        if (elteRenActivity.lifestyle == null) {
            // Shake the choices to hint that one has to be picked first.
            this.inactiveShakeAnimator = shakeView(this.inactiveButton, this.inactiveShakeAnimator);
            this.normalShakeAnimator = shakeView(this.normalButton, this.normalShakeAnimator);
            this.activeShakeAnimator = shakeView(this.activeButton, this.activeShakeAnimator);
            this.veryActiveShakeAnimator = shakeView(this.veryActiveButton, this.veryActiveShakeAnimator);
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
            tryProceedWithLifestyle(true);
        }
    }

    @Override
    public void onEditStopped() {
        if (isAdded()) {
            tryProceedWithLifestyle(false);
        }
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goal_activity_intensity_inactive_button || id == R.id.goal_activity_intensity_normal_button || id == R.id.goal_activity_intensity_high_button || id == R.id.goal_activity_intensity_very_high_button) {
            // The level comes from the numeric tag set in onCreateView, read back through its
            // string form.
            ActivityLevel levelFromValue = ActivityLevel.fromValue(Integer.parseInt(String.valueOf(view.getTag())));
            AnalyticsHelper analytics = AnalyticsHelper.initInstance(view.getContext());
            Bundle bundle = new Bundle();
            String logValue = "empty";
            int ordinal = levelFromValue.ordinal();
            // The logged value follows the enum ordinal: 0 is inactive, 1 normal, 2 active and 3
            // very_active. Any other ordinal logs "empty".
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        logValue = "active";
                    } else if (ordinal == 3) {
                        logValue = "very_active";
                    }
                } else {
                    logValue = "normal";
                }
            } else {
                logValue = "inactive";
            }
            bundle.putString("lifestyle", logValue);
            analytics.logEvent(bundle, "goal_calc_lifestyle_selected");
            ((ElteRenActivity) this.host).lifestyle = levelFromValue;
            tryProceedWithLifestyle(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host = (ElteRenHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_firstrun_goal_calc_lifestyle, viewGroup, false);
        ((TextView) rootView.findViewById(R.id.goal_text)).setText((getString(R.string.ftu_goal_calculator_activity_intensity).replace(".", "") + "...").toUpperCase());
        View inactiveView = rootView.findViewById(R.id.goal_activity_intensity_inactive_button);
        this.inactiveButton = inactiveView;
        // Tags 10, 20, 30 and 40 are the values onClick passes to ActivityLevel.fromValue.
        inactiveView.setTag(10);
        this.inactiveButton.setOnClickListener(this);
        View normalView = rootView.findViewById(R.id.goal_activity_intensity_normal_button);
        this.normalButton = normalView;
        normalView.setTag(20);
        this.normalButton.setOnClickListener(this);
        View activeView = rootView.findViewById(R.id.goal_activity_intensity_high_button);
        this.activeButton = activeView;
        activeView.setTag(30);
        this.activeButton.setOnClickListener(this);
        View veryActiveView = rootView.findViewById(R.id.goal_activity_intensity_very_high_button);
        this.veryActiveButton = veryActiveView;
        veryActiveView.setTag(40);
        this.veryActiveButton.setOnClickListener(this);
        // Reflects any level already stored on the host.
        refreshLifestyleSelection();
        return rootView;
    }
}
