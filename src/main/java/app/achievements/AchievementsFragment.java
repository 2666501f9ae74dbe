/*
 * Builds the achievements screen. onCreateView inflates the layout, sets the host's toolbar title
 * and connects a RecyclerView to an AchievementAdapter. On the first visit it also logs an
 * analytics event, stores the launched flag and refreshes the drawer badge. It then reads the
 * total number of goals reached: with none it shows the empty view, otherwise it derives (view
 * type, value) pairs from AchievementTable and hands them to the adapter. The host activity is
 * cast to MainHost, MainActivity and BaseDrawerActivity, so it must be all three.
 */
package app.achievements;




import app.base.BaseFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.achievements2.AchievementAdapter;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.paywall.MainHost;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import android.util.Pair;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.StringHolder;

import achievement.AchievementTable;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.ui.BaseDrawerActivity;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.google.common.util.concurrent.ThemeHelpers;

import java.util.ArrayList;




public class AchievementsFragment extends BaseFragment {
    public MainHost host;
    public ViewGroup container;
    public View loadingView;
    public RecyclerView recyclerView = null;
    public ViewGroup emptyView = null;
    public AchievementAdapter adapter = null;

    @Override // app.base.BaseFragment
    public final String getScreenName() {
        return "AchievementsFragment";
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(2131623968, viewGroup, false);
        setHasOptionsMenu(false);
        this.host = (MainHost) getActivity();
        String title = getString(2131952501);
        Integer gravity = Integer.valueOf(Gravity.START);
        Integer iconRes = Integer.valueOf(2131165972);
        Context context = getContext();
        ((MainActivity) this.host).setToolbarTitle(title, false, gravity, iconRes, Integer.valueOf(ThemeHelpers.resolveThemeColor(context, 2130969096, 2131100310)), null);
        this.container = (ViewGroup) view.findViewById(2131427579);
        this.emptyView = null;
        this.recyclerView = (RecyclerView) view.findViewById(2131428265);
        this.loadingView = view.findViewById(2131428245);
        this.adapter = new AchievementAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        AppPreferences appPreferences = AppPreferences.getInstance(getContext());
        // The flag is cached in unusedFlagG and read from shared preferences only while the cache
        // is null.
        if (appPreferences.unusedFlagG == null) {
            appPreferences.unusedFlagG = Boolean.valueOf(appPreferences.prefs.getBoolean("launchedAchievements", false));
        }
        // Runs only while the launched flag is false. The flag is then set both in the cache and
        // in preferences, so later visits skip this block; apply() writes in the background, but
        // the cached value is already true.
        if (!appPreferences.unusedFlagG.booleanValue()) {
            AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
            AnalyticsUser launchStatistics = AppPreferences.getInstance(getContext()).getLaunchStatistics();
            analytics.getClass();
            Bundle eventParams = new Bundle();
            AnalyticsHelper.putUserParams(launchStatistics, eventParams);
            analytics.logEvent(eventParams, "achievements_first_shown");
            AppPreferences appPreferences2 = AppPreferences.getInstance(getContext());
            appPreferences2.unusedFlagG = Boolean.TRUE;
            appPreferences2.prefs.edit().putBoolean("launchedAchievements", true).apply();
            BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) this.host;
            // The drawer entry 40 (achievements) gets its badge again (materialdrawer's
            // updateBadge): a text only while the launched flag is false, so it is cleared now.
            Drawer drawer = baseDrawerActivity.drawer;
            if (drawer != null) {
                AppPreferences appPreferences3 = AppPreferences.getInstance(baseDrawerActivity);
                if (appPreferences3.unusedFlagG == null) {
                    appPreferences3.unusedFlagG = Boolean.valueOf(appPreferences3.prefs.getBoolean("launchedAchievements", false));
                }
                String badgeText = appPreferences3.unusedFlagG.booleanValue() ? null : baseDrawerActivity.getString(2131953126);
                drawer.updateBadge(40, new StringHolder(badgeText));
            }
        }
        int totalGoalsReachedForAchievementSafely = Flags.getTotalGoalsReachedForAchievementSafely(AnalyticsLogger.getState().getFlags());
        // A count of zero or below hides the list and returns before the adapter is filled.
        if (totalGoalsReachedForAchievementSafely <= 0) {
            this.loadingView.setVisibility(8);
            this.recyclerView.setVisibility(8);
            if (this.emptyView == null) {
                // A ViewStub can inflate only once, so the inflated view is kept in emptyView for
                // the current view.
                this.emptyView = (ViewGroup) ((ViewStub) this.container.findViewById(2131428074)).inflate();
            }
            this.emptyView.setVisibility(0);
            return view;
        }
        AchievementAdapter achievementAdapter = this.adapter;
        achievementAdapter.getClass();
        // Adapter entries are (view type, value) pairs.
        ArrayList items = new ArrayList();
        if (totalGoalsReachedForAchievementSafely > 0) {
            int[] allGoals = AchievementTable.levelThresholds;
            int nextGoal = -1;
            int lastAddedGoal = -1;
            // Walks achievementGoals from index 38 down to 0, so the table needs at least 39
            // entries. Reached goals are added in that descending index order. nextGoal is
            // overwritten on each unreached goal, so it ends as the unreached goal with the lowest
            // index.
            for (int step = 38; step >= 0; step--) {
                int goal = AchievementTable.achievementGoals[step];
                if (goal <= totalGoalsReachedForAchievementSafely) {
                    // Searches the 17 level thresholds for one equal to this reached goal. A match
                    // adds a level entry (type 5, 1-based level) just before the goal's own entry.
                    int level = 0;
                    while (true) {
                        int[] goals = AchievementTable.levelThresholds;
                        if (level >= 17) {
                            break;
                        }
                        if (goal == goals[level] && totalGoalsReachedForAchievementSafely >= goals[level]) {
                            items.add(new Pair(5, Integer.valueOf(level + 1)));
                            break;
                        }
                        level++;
                    }
                    // lastAddedGoal stops a goal equal to the one just added from producing a
                    // second type-4 entry; its level entry is still added again.
                    if (totalGoalsReachedForAchievementSafely >= goal && goal != lastAddedGoal) {
                        items.add(new Pair(4, Integer.valueOf(goal)));
                        lastAddedGoal = goal;
                    }
                } else {
                    nextGoal = goal;
                }
            }
            if (nextGoal != -1) {
                items.add(0, new Pair(3, Integer.valueOf(nextGoal)));
            }
            // The current level is the index of the first threshold above the total, or maxLevel
            // when every threshold is reached. For thresholds starting 1, 5, 10 and a total of 7,
            // the loop stops at index 2, giving level 2.
            int currentLevel = AchievementTable.maxLevel;
            int index = 0;
            while (true) {
                int[] goals = AchievementTable.levelThresholds;
                if (index >= 17) {
                    break;
                }
                if (goals[index] <= totalGoalsReachedForAchievementSafely) {
                    index++;
                } else {
                    currentLevel = index;
                    break;
                }
            }
            items.add(0, new Pair(1, Integer.valueOf(currentLevel)));
            // Every non-empty list ends with a level-1 entry and a type-6 entry.
            items.add(new Pair(5, 1));
            items.add(new Pair(6, 0));
        }
        achievementAdapter.baseCount = totalGoalsReachedForAchievementSafely;
        // The items are cleared before adding, so a rebuilt view replaces the old entries instead
        // of appending to them.
        achievementAdapter.items.clear();
        ArrayList adapterItems = achievementAdapter.items;
        adapterItems.addAll(items);
        achievementAdapter.notifyDataSetChanged();
        this.loadingView.setVisibility(8);
        ViewGroup emptyViewGroup = this.emptyView;
        if (emptyViewGroup != null) {
            emptyViewGroup.setVisibility(8);
        }
        this.recyclerView.setVisibility(0);
        return view;
    }
}
