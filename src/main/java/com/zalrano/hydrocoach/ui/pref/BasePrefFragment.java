/*
 * Base for plain settings screens hosted by a PrefHost activity, where the host also acts as the
 * PrefNavigator. On creation it stores the host and pushes the subclass title to it. It then
 * reports the host's screen name for tracking and tints the options-menu icons. The user and data
 * change callbacks do nothing unless a subclass overrides them.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerFragment;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

public abstract class BasePrefFragment extends BaseScreenTrackerFragment implements PrefCallbacks
{
    protected PrefHost activity;
    protected PrefNavigator prefNavigator;

    // Calls when fragment is created
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The activity must implement PrefHost or this cast throws ClassCastException; until
        // onCreate runs, activity stays null and getScreenName returns null.
        activity = (PrefHost) getActivity();
        prefNavigator = activity;

        activity.setScreenTitle(getTitle());
    }

    @Override
    public String getScreenName()
    {
        if (activity == null)
        {
            return null;
        }

        return activity.getScreenName();
    }

    @Override
    public void onUserChanged(FirebaseUser firebaseUser) {

    }

    @Override
    public void onDataChanged(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        ThemeHelpers.tintMenuIcons(getActivity(), menu);
    }

}
