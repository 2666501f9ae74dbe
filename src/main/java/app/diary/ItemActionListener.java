/*
 * One object implements several callback interfaces. Each callback switches on kind and acts only
 * for its own kinds, returning at once for any other, so an instance is only useful where its
 * kind's callback fires. The owner is cast to the type its kind expects. A listener built with the
 * wrong owner therefore fails with ClassCastException only when that callback runs, not at
 * construction.
 */
package app.diary;

import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import P2.CheckedChangeListener;
import app.bratevel.SyncResultCallback;
import app.elteren.pages.SyncCallback;
import app.prefs.RootPrefFragment;
import app.team.PublicProfileListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import weather.WeatherSync;
import weather.WeatherSyncCallback;

/**
 * Shared listener of several screens; kind selects the behaviour and owner is the object it works
 * on. Kind 4: a partner sync started from the cup screen (CupActivity) has ended. Kind 7
 * (DataPrefFragment, read by ConfirmDialogFragment), kind 10 (SubscribeActivity's plan options,
 * read by CheckedLinearLayout) and kind 17 (IntakeAdapter's team rows, read by
 * DiaryPieClickHandler) only carry their owner. Kind 8: the sign-in flow started from the settings
 * root has returned. Kind 11: the notification permission screen started from the reminder type
 * screen has returned. Kind 16: the write that leaves the team has completed. Kind 19: the
 * forecast for the same-day weather sync has arrived. Kind 5: a cup of a theme page (CupSelectionFragment)
 * was tapped in the theme chooser.
 */
public final class ItemActionListener implements SyncResultCallback, ActivityResultCallback,
        OnCompleteListener<Void>, OpenWeatherUtils.ForecastCallback, CheckedChangeListener {
    /**
     * Fixed at construction; picks which branch of each callback is active.
     */
    public final int kind;
    /**
     * The type depends on kind: CupActivity for 4, RootPrefFragment for 8, ReminderTypeActivity
     * for 11, a SyncCallback for 16, a WeatherSyncCallback for 19 and CupSelectionFragment for 5.
     */
    public final Object owner;

    public ItemActionListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 4: the finished partner's manager is dropped, so its row no longer counts as syncing;
     * the row itself follows the drink log's listener.
     */
    @Override
    public final void onResultsReady(Object source, ArrayList partnerIds, ArrayList diffItems) {
        switch (this.kind) {
            case 4: {
                CupActivity activity = (CupActivity) this.owner;
                // Only the first partner id is used. A null or empty list, an empty first id, or a
                // null syncManagers leaves the managers as they are.
                if (partnerIds != null && partnerIds.size() > 0 && !TextUtils.isEmpty((CharSequence) partnerIds.get(0))
                        && activity.syncManagers != null) {
                    activity.syncManagers.remove((String) partnerIds.get(0));
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Kind 8 shows the account again (a guest may have signed in); kind 11 shows the reminder
     * options again, as after any later access check.
     */
    @Override
    public final void onActivityResult(Object result) {
        // The result object is never read, for either kind.
        switch (this.kind) {
            case 8: {
                RootPrefFragment fragment = (RootPrefFragment) this.owner;
                // getString needs an attached fragment, so the update is skipped once the fragment
                // is no longer added.
                if (fragment.isAdded()) {
                    fragment.updateAccountSummary(fragment.findPreference(fragment.getString(R.string.prefkey_account)));
                }
                return;
            }
            case 11:
                ((ReminderTypeActivity) this.owner).onAccessGranted();
                return;
            default:
                return;
        }
    }

    /**
     * Kind 16: once the team is left, the profile screen closes; a failed write shows the error.
     */
    @Override
    public final void onComplete(Task<Void> task) {
        switch (this.kind) {
            case 16: {
                // The activity is reached through a chain: the owner as a SyncCallback, its owner
                // as a PublicProfileListener, then that listener's activity.
                PublicProfileActivity activity = ((PublicProfileListener) ((SyncCallback) this.owner).owner).activity;
                if (task.isSuccessful()) {
                    // The result code is set before finish, so the calling screen receives it.
                    activity.setResult(PublicProfileActivity.DEFAULT_RESULT_CODE);
                    activity.finish();
                } else {
                    PublicProfileActivity.showError(activity);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Kind 19: the forecast becomes today's weather at the stored place (still automatic). It is
     * written for today only when it differs from the stored weather or that one is of an earlier
     * day, and today's goal is recalculated with it; the sync then ends with the forecast as its result.
     */
    @Override
    public final void onWeatherRequestFinished(boolean success, WeatherData forecast) {
        switch (this.kind) {
            case 19: {
                WeatherSync session = ((WeatherSyncCallback) this.owner).owner;
                // A failed request, a null forecast, or missing stored weather or settings ends
                // the sync with both flags false, and nothing is written.
                if (!success || forecast == null || session.location == null || session.settings == null) {
                    WeatherSync.finish(session, false, false);
                    return;
                }
                WeatherData stored = session.location;
                // Temperature, humidity and icon come from the forecast. The place name and
                // coordinates are copied from the stored weather, and the day is the start of
                // today.
                WeatherData today = new WeatherData(session.settings.startOfToday, forecast.getCelsius(),
                        forecast.getHumidity(), forecast.getIconName(), stored.getPlaceName(),
                        stored.getLatitude(), stored.getLongitude(), Boolean.TRUE, null);
                // Example: stored values equal to the new ones but dated yesterday still count as
                // new, and so does a stored entry with no day. Only equal values already dated
                // today's start skip the write.
                boolean hasNewData = !today.isSame(stored) || stored.getDay() == null
                        || stored.getDay().longValue() != session.settings.startOfToday.getMillis();
                if (hasNewData) {
                    // Today's weather reference receives the new entry before the goal is
                    // recalculated, so both use the same day and weather.
                    com.bumptech.glide.HydroCoachUtils.weatherRefFor(session.settings.startOfToday).setValue(today);
                    // today's goal with the new weather, as the weather chooser's result recalculates it
                    com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary target =
                            new app.target.DailyTargetCalculator(session.settings.startOfToday, session.entity,
                                    com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile.getUnitTypeSafely(session.forecastData),
                                    com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile.getAgeSafely(session.forecastData),
                                    session.waterEntry, session.callback, today, session.loader, session.handler).calculate();
                    // The recalculated summary is saved together with the session's settings and
                    // entity.
                    app.handlers.ProfileStore.save(session.settings, target, session.entity);
                }
                // Set on both the write and the no-write paths, before finish is called.
                session.fallbackLocation = today;
                // The second flag tells finish whether a new entry was written.
                WeatherSync.finish(session, true, hasNewData);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Kind 5: a cup of a theme page (CupSelectionFragment, position into the hub's cup types) was
     * tapped. A locked theme shows the chooser's buy panel; otherwise the chooser either opens the
     * cup editor for a new cup of that type (request 1009) or returns the type and theme to its
     * caller (the cup editor's request 1008).
     */
    public final void onItemClick(android.view.View view, int position) {
        if (this.kind != 5) {
            return;
        }
        app.intake.listeners.CupSelectionFragment fragment = (app.intake.listeners.CupSelectionFragment) this.owner;
        com.zalrano.hydrocoach.ui.intake.CupsActivity activity = (com.zalrano.hydrocoach.ui.intake.CupsActivity) fragment.getActivity();
        app.sync.CupThemes theme = fragment.cupTheme;
        // A tap on a fragment that has left its activity, or that has no theme, is ignored.
        if (activity == null || theme == null) {
            return;
        }
        // The unlock check reads the analytics state's data. While the panel is already visible, a
        // tap on a locked theme does nothing more.
        if (!com.bumptech.glide.UserAndUiHelpers.isCupThemeUnlocked(app.reminder.AnalyticsLogger.getState().data, theme)) {
            if (!activity.panelVisible) {
                activity.showPanel();
            }
            return;
        }
        // position indexes baseTypes directly, so it must lie inside that array, or an
        // ArrayIndexOutOfBoundsException is thrown.
        app.sync.AmountCalculator type = app.sync.WeightSyncHub.getSharedInstance().baseTypes[position];
        // The base type id is passed twice along with the theme id. The resolved id, not the base
        // id, goes into both result paths.
        int cupTypeId = app.sync.AmountCalculator.resolveCupTypeId(type.id, theme.id, type.id);
        if (activity.startCupActivity) {
            android.content.Intent intent = new android.content.Intent(activity, com.zalrano.hydrocoach.ui.intake.CupActivity.class);
            // The editor extras use com.zalrano.hydrocoach keys, while the direct result below
            // uses hydrocoach.cups keys, so each receiver must read its own set.
            intent.putExtra("com.zalrano.hydrocoach.mode", 2);
            intent.putExtra("com.zalrano.hydrocoach.themeid", theme.id);
            intent.putExtra("com.zalrano.hydrocoach.cuptypeid", cupTypeId);
            activity.startActivityForResult(intent, 1009);
        } else {
            android.content.Intent data = new android.content.Intent();
            data.putExtra("hydrocoach.cups.cuptypeid", cupTypeId);
            data.putExtra("hydrocoach.cups.cupthemeid", theme.id);
            // The recreate flag is the activity's shouldRecreate value at the moment of the tap.
            data.putExtra("hydrocoach.cups.recreate", activity.shouldRecreate);
            // RESULT_OK is set before finish, so the caller receives the type and theme.
            activity.setResult(android.app.Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
