/*
 * Runs the goal-reached dialog. Creating it bumps a persisted launch counter, logs a launch event
 * with the launch statistics, and builds the view with its five star views, which
 * ScaleAnimatorListener scales. onStart posts a SwitchRunnable after the dialog starts. Cancelling
 * or dismissing the dialog stops the star animation and hands control back to the pie page that
 * targeted it.
 */
package app.diary;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.dialogs.ClickActionListener;
import app.dispatch.SwitchRunnable;
import app.prefs2.AppPreferences;
import com.zalrano.hydrocoach.R;
import app.dialog.AlertDialogBuilder;
import app.alert.AlertParams;
import util.ValueUtils;

/**
 * The star dialog shown when a drink reaches the day's goal (DiaryDayPieFragment); closing it lets
 * the pie page show the feedback prompt or an ad.
 */
public class GoalReachedDialog extends DialogFragment {
	public View star1;
	public View star2;
	public View star3;
	public View star4;
	public View star5;
	public AnimatorSet animatorSet = null;

	/**
	 * Cancelling a dialog also dismisses it, so this can run twice. Clearing the target after the
	 * first call makes the pie page hear about it only once. When the activity is already gone,
	 * the target is left set and is not called.
	 */
	public final void notifyTarget() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		if (getActivity() == null) {
			return;
        }
		Fragment target = getTargetFragment();
		if (target != null) {
			if (target instanceof DiaryDayPieFragment) {
				((DiaryDayPieFragment) target).showFeedbackOrAd();
            }
			setTargetFragment(null, 0);
        }
    }

	@Override
	public final void onCancel(final DialogInterface dialog) {
		notifyTarget();
    }

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		notifyTarget();
		super.onDismiss(dialog);
    }

    @Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		AppPreferences prefs = AppPreferences.getInstance(requireContext());
		Integer num = prefs.goalReachedLaunchCount;
        SharedPreferences p = prefs.prefs;
        // The counter is read from SharedPreferences once and then cached. Each creation adds one
        // and writes it back asynchronously with apply: a stored 4 becomes 5.
        if (num == null) {
            int value = p.getInt("goalReachedLaunchCount", 0);
            num = value;
            prefs.goalReachedLaunchCount = num;
        }
        int v = num + 1;
        prefs.goalReachedLaunchCount = v;
        p.edit().putInt("goalReachedLaunchCount", v).apply();
        AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
        AnalyticsUser stats = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
        analytics.getClass();
        String eventName = "launch_goal_reached";
        Bundle params = new Bundle();
        AnalyticsHelper.putLaunchCountParams(stats, params);
        analytics.logEvent(params, eventName);
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_goal_reached,null);
		// Kept in fields so ScaleAnimatorListener can scale each star during the animation.
		star1 = dialogLayout.findViewById(R.id.visual_star1);
		star2 = dialogLayout.findViewById(R.id.visual_star2);
		star3 = dialogLayout.findViewById(R.id.visual_star3);
		star4 = dialogLayout.findViewById(R.id.visual_star4);
		star5 = dialogLayout.findViewById(R.id.visual_star5);
		TextView titleView = (TextView) dialogLayout.findViewById(R.id.title);
		String title = getString(R.string.label_settings_goal);
		String text = title + " " + ValueUtils.codePointToString(0x1f389) + " " + getString(R.string.label_goal_reached);
        titleView.setText(text);

        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        builder.setView(dialogLayout);
        ((AlertParams) builder.params).cancelable = true;
        builder.setPositiveButton(R.string.label_ok, new ClickActionListener(this,1));
        Dialog dialogView = builder.create();
        return dialogView;
    }

	@Override
	public final void onStart() {
		super.onStart();
		// Posted rather than run directly, so it runs after onStart returns and the dialog is on
		// screen.
		SwitchRunnable switchRunnable = new SwitchRunnable(this,1);
		new Handler().post(switchRunnable);
    }
}
