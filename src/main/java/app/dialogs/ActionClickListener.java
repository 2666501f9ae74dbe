/*
 * Routes a dialog click to one of several screens, picking the branch by the kind number given at
 * construction and casting target to the type that branch expects. Depending on kind, it clears a
 * chooser's result, hides a warning, or starts a one-time read of the connected reference with a
 * follow-up listener. Other kinds log a disconnect event first, store the clicked index, or
 * dismiss the dialog and recreate the activity.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import app.account.AccountInfo;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.diary.DiaryDayPieFragment;
import app.diary.ProtectAppWarningDialogListener;
import app.diary.RealtimeListener;
import app.dispatch2.Dispatcher2;
import app.numberinput.IntervalPickerDialogFragment;
import app.prefs2.AppPreferences;
import app.team.PublicProfileListener;
import util.ValueUtils;

import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class ActionClickListener implements DialogInterface.OnClickListener
{
    /**
     * The target must be the type that its kind's branch casts to, or onClick throws
     * ClassCastException.
     */
    public ActionClickListener(Object target, int kind)
    {
        this.target = target;
        this.kind = kind;
    }

    public final Object target;
    public final int kind;

    @Override
    public final void onClick(final DialogInterface dialog, final int v)
    {
        Object finalTarget = target;
        switch (kind)
        {
            case 0:
                WeightChooserDialogFragment weightChooser;
                weightChooser = (WeightChooserDialogFragment) finalTarget;


                ValueUtils.hideKeyboard(weightChooser.volumeInput);
                weightChooser.result = null;
                break;

            case 1:
                DiaryDayPieFragment pieFragment = ((ProtectAppWarningDialogListener) finalTarget).fragment;
                pieFragment.hideProtectWarning();
                break;

            case 3:
                PublicProfileActivity publicProfileActivity = (PublicProfileActivity) finalTarget;
                // PublicProfileListener is built with mode 1 and receives the result of a single
                // read of the connected reference; the dialog is dismissed at once without waiting
                // for that read.
                AccountInfo.getConnectedRef().addListenerForSingleValueEvent(new PublicProfileListener(publicProfileActivity, 1));

                dialog.dismiss();
                break;

            case 4: {
                FriendDetailActivity friendDetailActivity = (FriendDetailActivity) finalTarget;

                // The disconnect event is logged with user parameters before the database read
                // starts, so it is recorded whether or not the read ever returns.
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(friendDetailActivity);
                AnalyticsUser launchStatistics = AppPreferences.getInstance(friendDetailActivity).getLaunchStatistics();
                analytics.getClass();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putUserParams(launchStatistics, bundle);
                analytics.logEvent(bundle, "team_friend_disconnected");


                String friendUserId = friendDetailActivity.friendUserId;
                Dispatcher2 callback = new Dispatcher2(friendDetailActivity, 18);
                AccountInfo.getConnectedRef().addListenerForSingleValueEvent(new RealtimeListener(callback, friendUserId));
                dialog.dismiss();
                break;
            }

            case 5:
                IntervalPickerDialogFragment intervalPicker = (IntervalPickerDialogFragment) finalTarget;

                intervalPicker.dismiss();
                break;

            // Stores the clicked index v; for a list dialog this is the row position, so picking
            // row 2 sets the counter to 2.
            case 6:
                ((AtomicInteger) finalTarget).set(v);
                break;

            // Every other kind, including 2, dismisses the dialog before recreating the activity.
            default:
                dialog.dismiss();
                ((BaseActivity) finalTarget).recreate();
                break;
        }
    }
}
