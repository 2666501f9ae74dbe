/*
 * Fragment that shows the current user's team screen and drives the Firebase listeners behind it.
 * onStart calls startListening, which attaches a TeamDataListener to pub/users/<uid>. Each
 * snapshot is stored in team and passed to bindTeam, which shows either the no-team state or the
 * team list with its member feed from pub/frnds/<uid>. onStop calls stopListening to detach
 * everything. The listeners, timers and dialog handlers in this package read and replace the
 * fragment's public fields, such as team, refreshTimer and the reference/listener pairs.
 */
package app.team;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountInfo;
import app.adapter.IntakeAdapter;
import app.alert.AlertParams;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.base.BaseFragment;
import com.google.firebase.database.DatabaseReference;
import app.dialog.AlertDialogBuilder;
import app.diary.DiaryPieClickHandler;
import app.dispatch2.Dispatcher2;
import app.elteren.pages.ClickHandler;
import app.intake.listeners.DismissDialogListener;
import app.paywall.MainHost;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import reminder2.ReminderWindows;
import app.util4.CommonUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.ui.BaseDrawerActivity;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.google.common.util.concurrent.ThemeHelpers;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.StringHolder;

import java.util.Timer;

public class TeamFragment extends BaseFragment {
    /**
     * Created in onCreateView. bindTeam uses it both for the team row, via profile, and for the
     * member feed it attaches to pub/frnds/<uid>.
     */
    public IntakeAdapter adapter;
    public final Dispatcher2 adapterCallback;
    public final DiaryPieClickHandler createTeamClickListener;
    public ViewGroup coordinator;
    public RecyclerView list;
    public View loadingView;
    /**
     * Copied from MainActivity.stateFlag in onCreateView. bindTeam clears it the first time it
     * finds no active team, so the automatic fetchCurrentUser happens at most once per view.
     */
    public boolean openedFromMain = false;
    public MainHost host;
    /**
     * Reference and listener for pub/users/<uid>. startListening sets them and stopListening
     * detaches them as a pair.
     */
    public DatabaseReference membersRef = null;
    public TeamDataListener membersListener = null;
    /**
     * Timer scheduled by startListening. The first members snapshot or stopListening cancels it.
     */
    public Timer refreshTimer;
    /**
     * Pair for the TeamDataListener kind 0 on AccountInfo.getConnectedRef. bindTeam replaces it on
     * each active-team bind after removing the previous listener.
     */
    public DatabaseReference teamRegistration = null;
    public TeamDataListener teamListener = null;
    /**
     * Null until showNoTeamState inflates the ViewStub. It is reset in onCreateView because a new
     * layout brings a new stub.
     */
    public ViewGroup noTeamView = null;
    public TextView statusText = null;
    /**
     * Last team record read from pub/users/<uid>. It is null until the first snapshot, and
     * updateToolbar treats null like having no team.
     */
    public Challenge team = null;

    public TeamFragment() {
        this.createTeamClickListener = new DiaryPieClickHandler(this, 5);
        this.adapterCallback = new Dispatcher2(this, 17);
    }

    @Override // app.base.BaseFragment
    public final String getScreenName() {
        return "TeamFragment";
    }

    /**
     * Chooses the screen for the current team value. A team for which getDidQuitSafely is true, or
     * whose name is empty, is handled as no team; anything else is shown as an active team.
     */
    public static void bindTeam(TeamFragment teamFragment) {
        if (Challenge.getDidQuitSafely(teamFragment.team)) {
            teamFragment.adapter.release();
            teamFragment.stopListening();
            // If the screen was opened from MainActivity with its flag set, the first no-team
            // result calls fetchCurrentUser instead of showing the empty state. The flag is
            // cleared first so that a second bind does not repeat this.
            if (teamFragment.openedFromMain) {
                teamFragment.openedFromMain = false;
                teamFragment.fetchCurrentUser();
                return;
            }
            teamFragment.showNoTeamState();
        } else if (android.text.TextUtils.isEmpty(Challenge.getNameSafely(teamFragment.team))) {
            teamFragment.adapter.release();
            teamFragment.stopListening();
            if (teamFragment.openedFromMain) {
                teamFragment.openedFromMain = false;
                teamFragment.fetchCurrentUser();
                return;
            }
            teamFragment.showNoTeamState();
        } else {
            // The old status listener is removed before a new one is added; otherwise each
            // active-team snapshot would add another listener on the same reference.
            DatabaseReference dbReference = teamFragment.teamRegistration;
            if (!(dbReference == null || teamFragment.teamListener == null)) {
                dbReference.removeEventListener(teamFragment.teamListener);
            }
            teamFragment.teamRegistration = AccountInfo.getConnectedRef();
            teamFragment.teamListener = new TeamDataListener(teamFragment, 0);
            teamFragment.teamRegistration.addValueEventListener(teamFragment.teamListener);
            teamFragment.adapter.profile = teamFragment.team;
            teamFragment.adapter.notifyDataSetChanged();
            teamFragment.showTeamContent();
            IntakeAdapter intakeAdapter = teamFragment.adapter;
            // On each active-team bind, the adapter calls release, gets a new dataSource and
            // pendingCall, and has any running timer replaced before the child listener is
            // attached. The new timer posts DelayedMainThreadTask kind 3 after 1000 ms.
            intakeAdapter.release();
            intakeAdapter.showSummary = true;
            intakeAdapter.notifyDataSetChanged();
            String uid = com.bumptech.glide.UserAndUiHelpers.getUserId();
            intakeAdapter.dataSource = AccountInfo.getRootRef().child("pub").child("frnds").child(uid);
            intakeAdapter.pendingCall = new reminder2.Dispatcher2(intakeAdapter, 13);
            if (intakeAdapter.timer != null) {
                intakeAdapter.timer.cancel();
            }
            // A cancelled java.util.Timer cannot schedule again, so a new Timer is created after
            // the old one is cancelled.
            intakeAdapter.timer = new Timer();
            intakeAdapter.timer.schedule(new DelayedMainThreadTask(intakeAdapter, 3), 1000);
            intakeAdapter.dataSource.addChildEventListener(intakeAdapter.pendingCall);
        }
    }

    /**
     * The snackbar is shown only while the fragment is attached and has both a context and an
     * activity; otherwise the message is dropped.
     */
    public static void showJoinError(TeamFragment teamFragment) {
        if (teamFragment.isAdded() && teamFragment.getContext() != null && teamFragment.getActivity() != null) {
            ThemeHelpers.makeSnackbar(teamFragment.coordinator, 2131952320, 0).show();
        }
    }

    /**
     * Same guard as showJoinError, with a different message resource.
     */
    public static void showError(TeamFragment teamFragment) {
        if (teamFragment.isAdded() && teamFragment.getContext() != null && teamFragment.getActivity() != null) {
            ThemeHelpers.makeSnackbar(teamFragment.coordinator, 2131952321, 0).show();
        }
    }

    /**
     * Logs the copy press and the share, then passes the team's dynamic link, which may be null,
     * to copyUriToClipboard. The toast reports whether that call returned true.
     */
    public final void copyTeamLink() {
        if (getContext() == null) {
            return;
        }

        AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(getContext());
        AnalyticsUser analyticsUser = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
        Bundle bundle = new Bundle();
        AnalyticsHelper.putUserParams(analyticsUser, bundle);
        analyticsHelper.logEvent(bundle, "team_copy_link_pressed");
        analyticsHelper.logShare("team", "copy_my_team_link");
        if (CommonUtils.copyUriToClipboard(getContext(), Challenge.getDynamicLinkOrNull(this.team))) {
            Toast.makeText(getActivity(), getString(2131951889), 1).show();
        } else {
            Toast.makeText(getActivity(), getString(2131952321), 1).show();
        }
    }

    /**
     * Builds the share intent from the current team and starts it at once. Without a context,
     * nothing is logged or started.
     */
    public final void shareTeamLink() {
        if (getContext() == null) {
            return;
        }

        AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(getContext());
        AnalyticsUser analyticsUser = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
        Bundle bundle = new Bundle();
        AnalyticsHelper.putUserParams(analyticsUser, bundle);
        analyticsHelper.logEvent(bundle, "team_share_link_pressed");
        analyticsHelper.logShare("team", "share_my_team_link");
        startActivity(CommonUtils.createShareIntent(getContext(), this.team));
    }

    public final void showTeamContent() {
        // Runs only while the list is not yet visible, so repeated binds of an active team skip
        // redrawing the background, toolbar and views.
        if (isAdded() && this.list.getVisibility() != 0) {
            this.coordinator.setBackgroundColor(ThemeHelpers.resolveThemeColor(this.getContext(), 2130969098, 2131100312));
            if (this.noTeamView != null) {
                this.noTeamView.setVisibility(8);
            }
            this.loadingView.setVisibility(8);
            updateToolbar();
            this.list.setVisibility(0);
        }
    }

    /**
     * The no-team view is inflated from its ViewStub only on first use and reused afterwards for
     * the current view, because a ViewStub can be inflated only once.
     */
    public final void showNoTeamState() {
        if (isAdded()) {
            // Uses the same theme colour pair as onCreateView and updateToolbar; showTeamContent
            // uses its own.
            this.coordinator.setBackgroundColor(ThemeHelpers.resolveThemeColor(this.getContext(), 2130969096, 2131100310));
            this.loadingView.setVisibility(8);
            this.list.setVisibility(8);
            updateToolbar();
            if (this.noTeamView == null) {
                this.noTeamView = (ViewGroup) ((ViewStub) this.coordinator.findViewById(2131427861)).inflate();

                // The create-team button is enabled and wired only when the view is inflated, so
                // later calls just make the existing view visible.
                this.noTeamView.findViewById(2131428378).setEnabled(true);
                this.noTeamView.findViewById(2131428378).setOnClickListener(this.createTeamClickListener);
            }
            this.noTeamView.setVisibility(0);
        }
    }

    /**
     * Needs the views set in onCreateView. Unlike showTeamContent and showNoTeamState, it does not
     * check isAdded.
     */
    public final void showLoading() {
        if (this.noTeamView != null) {
            this.noTeamView.setVisibility(8);
        }
        this.list.setVisibility(8);
        this.loadingView.setVisibility(0);
    }

    /**
     * Order matters: show loading, stop any previous listener and timer, then attach. The refresh
     * timer exists only when AnalyticsLogger.useTimers(). It fires after 500 ms unless the team
     * snapshot cancels it first.
     */
    public final void startListening() {
        this.showLoading();
        // stopListening must run before membersRef and membersListener are replaced. Once they are
        // overwritten, the old pair could no longer be detached and would keep binding snapshots.
        this.stopListening();
        String uid = com.bumptech.glide.UserAndUiHelpers.getUserId();
        this.membersRef = AccountInfo.getRootRef().child("pub").child("users").child(uid);
        this.membersListener = new TeamDataListener(this, 1);

        if (AnalyticsLogger.useTimers()) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(new DelayedMainThreadTask(this, 1), 500);
        }

        this.membersRef.addValueEventListener(this.membersListener);
    }

    /**
     * A single-value read handled by TeamDataListener kind 2, which may continue into team
     * creation.
     */
    public final void fetchCurrentUser() {
        AccountInfo.getConnectedRef().addListenerForSingleValueEvent(new TeamDataListener(this, 2));
    }

    /**
     * Each step checks its own fields, so this may run before anything was attached and may run
     * more than once. The fields keep their values and are not cleared.
     */
    public final void stopListening() {
        if (this.teamRegistration != null && this.teamListener != null) {
            this.teamRegistration.removeEventListener(this.teamListener);
        }

        if (this.adapter != null) {
            this.adapter.release();
        }

        if (this.membersRef != null && this.membersListener != null) {
            this.membersRef.removeEventListener(this.membersListener);
        }

        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
    }

    /**
     * No team, a quit team and an unnamed team all get an empty title and no options menu. Only an
     * active team gets the titled toolbar with an icon and the menu. invalidateOptionsMenu makes
     * the activity rebuild the menu, so the change appears at once.
     */
    public final void updateToolbar() {
        if (this.team == null) {
            if (this.host != null) {
                ((MainActivity) this.host).setToolbarTitle(null, false, 8388611, null, ThemeHelpers.resolveThemeColor(this.getContext(), 2130969096, 2131100310), null);
            }

            this.setHasOptionsMenu(false);

            if (this.getActivity() != null) {
                this.getActivity().invalidateOptionsMenu();
            }
        } else {
            boolean _didQuit = Challenge.getDidQuitSafely(this.team);
            boolean _notStarted = android.text.TextUtils.isEmpty(Challenge.getNameSafely(this.team));

            if (_didQuit || _notStarted) {
                if (this.host != null) {
                    ((MainActivity) this.host).setToolbarTitle(null, false, 8388611, null, ThemeHelpers.resolveThemeColor(this.getContext(), 2130969096, 2131100310), null);
                }

                this.setHasOptionsMenu(false);

                if (this.getActivity() != null) {
                    this.getActivity().invalidateOptionsMenu();
                }
            } else {
                if (this.host != null) {
                    ((MainActivity) this.host).setToolbarTitle(this.getString(2131952512), false, 8388611, 2131165972, ThemeHelpers.resolveThemeColor(this.getContext(), 2130969096, 2131100310), null);
                }

                this.setHasOptionsMenu(true);

                if (this.getActivity() != null) {
                    this.getActivity().invalidateOptionsMenu();
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(2131689483, menu);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(2131624255, viewGroup, false);
        this.host = (MainHost) getActivity();
        // The host's stateFlag is read and then cleared, so it affects only this view. Without a
        // host, openedFromMain stays false.
        this.openedFromMain = false;

        if (this.host != null) {
            this.openedFromMain = ((MainActivity) this.host).stateFlag;
            ((MainActivity) this.host).stateFlag = false;
        }

        this.coordinator = (ViewGroup) view.findViewById(2131427579);
        // A new layout has a new ViewStub, so the old no-team view must be forgotten.
        this.noTeamView = null;
        this.list = (RecyclerView) view.findViewById(2131428265);
        this.loadingView = view.findViewById(2131428245);
        this.statusText = (TextView) view.findViewById(2131428098);
        this.updateToolbar();
        this.coordinator.setBackgroundColor(ThemeHelpers.resolveThemeColor(this.getContext(), 2130969096, 2131100310));
        // The adapter is rebuilt with each view from the current unit type and today's reminder
        // window.
        this.adapter = new IntakeAdapter(this.getContext(), AnalyticsLogger.getState().getUnitType(), ReminderWindows.findTodayWindow(AnalyticsLogger.getState().getReminder()), this.adapterCallback);
        this.list.setHasFixedSize(true);
        this.getContext();
        this.list.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.list.setAdapter(this.adapter);

        // On the first showing only, launchedTeam is set both in memory and in SharedPreferences
        // before the drawer badge is refreshed, so the badge lookup below already sees true.
        if (!AppPreferences.getInstance(this.getContext()).getLaunchedTeam()) {
            AppPreferences preferences = AppPreferences.getInstance(this.getContext());
            preferences.launchedTeam = Boolean.TRUE;
            preferences.prefs.edit().putBoolean("launchedTeam", true).apply();
            AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(this.getContext());
            AnalyticsUser analyticsUser = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
            Bundle analyticsBundle = new Bundle();
            AnalyticsHelper.putUserParams(analyticsUser, analyticsBundle);
            analyticsHelper.logEvent(analyticsBundle, "team_first_shown");

            if (this.host != null) {
                BaseDrawerActivity drawerActivity = (BaseDrawerActivity) this.host;
                Drawer _drawer = drawerActivity.drawer;

                if (_drawer != null) {
                    // The drawer entry 41 (team) gets its badge again (materialdrawer's
                    // updateBadge): a text only while launchedTeam is false, so it is cleared now.
                    String badgeText = null;

                    if (!AppPreferences.getInstance(drawerActivity).getLaunchedTeam()) {
                        badgeText = drawerActivity.getString(2131953126);
                    }

                    _drawer.updateBadge(41, new StringHolder(badgeText));
                }
            }
        }

        // The view starts in the loading state, and onStart then attaches the listeners.
        this.showLoading();
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The link and quit items return true after showing their dialogs. The profile item and
        // unknown items return the superclass result.
        switch (item.getItemId()) {
            case 2131427381:
                // show team link
                if (this.getActivity() != null) {
                    View view = this.getActivity().getLayoutInflater().inflate(2131624254, null);
                    TextView _linkTxt = (TextView) view.findViewById(2131428333);
                    Uri _link = Challenge.getDynamicLinkOrNull(this.team);

                    // Without a dynamic link, the dialog shows a placeholder string in place of
                    // the link.
                    if (_link == null) {
                        _linkTxt.setText(2131952232);
                    } else {
                        _linkTxt.setText(_link.toString());
                    }

                    // Tapping the link text runs ClickHandler kind 6, and the positive button
                    // shares the link through TeamDialogClickListener kind 1.
                    _linkTxt.setOnClickListener(new ClickHandler(this, 6));
                    AlertDialogBuilder dialog0 = new AlertDialogBuilder(this.getActivity());
                    dialog0.setTitle(2131951746);
                    dialog0.setView(view);
                    ((AlertParams) dialog0.params).cancelable = true;
                    dialog0.setPositiveButton(2131952022, new TeamDialogClickListener(this, 1));
                    dialog0.setNegativeButton(2131951972, new DismissDialogListener(15));
                    dialog0.create().show();
                }
                break;
            case 2131427395:
                // quit team
                if (this.getActivity() != null) {
                    AlertDialogBuilder dialog1 = new AlertDialogBuilder(this.getActivity());
                    dialog1.setTitle(2131952415);
                    dialog1.setMessage(2131953290);
                    ((AlertParams) dialog1.params).cancelable = true;
                    dialog1.setNegativeButton(2131951972, new DismissDialogListener(14));
                    // Confirming runs TeamDialogClickListener kind 0, which logs the disconnect
                    // and starts the quit read.
                    dialog1.setPositiveButton(2131951751, new TeamDialogClickListener(this, 0));
                    dialog1.create().show();
                }
                break;
            case 2131427408:
                // show profile
                FragmentActivity activity = this.getActivity();
                int _rc = PublicProfileActivity.DEFAULT_RESULT_CODE;
                // The profile screen is started for a result under request code 1092.
                this.startActivityForResult(new Intent(activity, PublicProfileActivity.class), 1092);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Icons are tinted every time the menu is prepared, including after updateToolbar
        // invalidates it.
        ThemeHelpers.tintMenuIcons(this.getContext(), menu);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onStart() {
        super.onStart();
        // Listeners and timers are active only between onStart and onStop, since onStop calls
        // stopListening.
        this.startListening();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onStop() {
        super.onStop();
        this.stopListening();
    }
}
