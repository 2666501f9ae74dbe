/*
 * Runs one small UI or loading step chosen by kind, after casting target to the type that kind
 * expects. A target of the wrong type throws ClassCastException, and any kind with no branch does
 * nothing. Kinds 8, 3, 4, 5 and 6 form a chain on a HandlerTask's owner: weight, lifestyle,
 * weather, pregnancy, nursing, then a page refresh. In each step the value is set to null, the
 * shared timeoutTimer is cancelled, the step is flagged loaded and the next load is started. Kinds
 * 17 to 24 each pass a timeout task's fragment to one StatisticFragment or StatisticPage step, and
 * the remaining kinds focus views, show the keyboard or rebind profiles.
 */
package app.invalidation

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.dashboard.LoadTimeoutTask
import app.dashboard.PageTimeoutTask
import app.dashboard.StatisticFragment
import app.dialogs.WeightChooserDialogFragment
import app.diary.DiaryDayFragment
import app.diary.DiaryFragment
import app.diary.HandlerTask
import app.elteren.pages.ElteRenAgeFragment
import app.elteren.pages.GoalWeightFragment
import app.reminder.AnalyticsLogger
import app.team.DelayedMainThreadTask
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import app.dashboard.StatisticPage
import com.google.common.util.concurrent.ThemeHelpers

/**
 * Runs one of several small tasks on [target]; [kind] selects which one. The library kinds the
 * shrinker merged in are in InvalidationRunnableLibraryKinds.kt.
 */
class InvalidationRunnable(val target: Any, val kind: Int) : Runnable {

    /**
     * Each branch returns right after its work, so exactly one action runs per call.
     */
    override fun run() {
        when (kind) {
            2 -> {
                // The input may be missing or detached. Both volumeInput and its context are
                // checked before the service is looked up.
                val input = (target as WeightChooserDialogFragment).volumeInput
                if (input != null && input.context != null) {
                    val context = input.context
                    // The cast is to a nullable type, so a missing service gives null instead of
                    // throwing. Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (imm != null) {
                        imm.showSoftInput(input, 1)
                    }
                }
                return
            }
            // This step is the second link of the chain that kind 8 starts. An empty lifestyle is
            // recorded, and loading continues with weather.
            3 -> {
                val owner = (target as HandlerTask).owner
                owner.lifestyle = null
                // The one timeoutTimer field is shared by every link. It is cancelled, if set,
                // before the loaded flag changes and the next load begins.
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.lifestyleLoaded = true
                owner.loadWeather()
                return
            }
            // This is the third link. Weather is left null, and pregnancy is loaded next.
            4 -> {
                val owner = (target as HandlerTask).owner
                owner.weather = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.weatherLoaded = true
                owner.loadPregnancy()
                return
            }
            // This is the fourth link. Pregnancy is left null, and nursing is loaded next.
            5 -> {
                val owner = (target as HandlerTask).owner
                owner.pregnancy = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.pregnancyLoaded = true
                owner.loadNursing()
                return
            }
            // This is the last link. Nursing is left null, and instead of another load the current
            // page is refreshed with whatever values were set.
            6 -> {
                val owner = (target as HandlerTask).owner
                owner.nursing = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.nursingLoaded = true
                owner.refreshCurrentPage()
                return
            }
            7 -> {
                // This kind passes the HandlerTask's owner to DiaryDayFragment.observeTargetIndex.
                DiaryDayFragment.observeTargetIndex((target as HandlerTask).owner)
                return
            }
            // This kind opens the chain. Weight is cleared and loaded is set, then lifestyle (kind
            // 3) follows.
            8 -> {
                val owner = (target as HandlerTask).owner
                owner.actualWeight = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.weightLoaded = true
                owner.loadLifestyle()
                return
            }
            9 -> {
                val fragment = target as DiaryFragment
                // The step does nothing unless all three conditions hold: the fragment is
                // attached, the pager shows item 1999, and AnalyticsLogger.useTimers() returns
                // true.
                if (fragment.isAdded && fragment.viewPager.currentItem == 1999 && AnalyticsLogger.useTimers()) {
                    val manager = fragment.currentDay
                    // With no current day, or one whose nextWindow has already passed, the page is
                    // deactivated and a refresh is scheduled. Otherwise swiping is locked and the
                    // day is redrawn.
                    if (manager == null || manager.nextWindow.isBeforeNow()) {
                        fragment.getCurrentPage().deactivate()
                        fragment.scheduleRefresh()
                    } else {
                        if (fragment.isAdded) {
                            val pager = fragment.viewPager
                            if (pager != null) {
                                pager.swipeLocked = true
                            }
                        }
                        // The day is shown again from the session; that also lifts the lock.
                        fragment.refreshDay()
                    }
                }
                return
            }
            10 -> {
                val fragment = target as ElteRenAgeFragment
                // The early return keeps requireContext from throwing on a detached fragment and
                // keeps the picker from being touched when it is null.
                if (!fragment.isAdded || fragment.agePicker == null) {
                    return
                }
                // The keyboard is shown only if the picker's view actually took focus.
                if (fragment.agePicker.requestFocus()) {
                    val context = fragment.requireContext()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(fragment.agePicker.getEditText(), 1)
                }
                return
            }
            11 -> {
                val fragment = target as GoalWeightFragment
                // This mirrors kind 10 for the goal weight input. Because the fragment is
                // attached, context is expected to be non-null for the !! below.
                if (!fragment.isAdded || fragment.weightInput == null) {
                    return
                }
                if (fragment.weightInput.requestFocus()) {
                    val context = fragment.context
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(fragment.weightInput.getEditText(), 1)
                }
                return
            }
            17 -> {
                val fragment = (target as LoadTimeoutTask).fragment
                // The LoadTimeoutTask's fragment is handed to StatisticFragment.startExport.
                StatisticFragment.startExport(fragment)
                return
            }
            18 -> {
                // The range counts timed out (LoadTimeoutTask 1): the chain moves on as when
                // they arrive (StatisticLoadCallback 2).
                val fragment = (target as LoadTimeoutTask).fragment
                StatisticFragment.loadTypes(fragment)
                return
            }
            19 -> {
                // The first day timed out (LoadTimeoutTask 2), as StatisticLoadCallback 3.
                val fragment = (target as LoadTimeoutTask).fragment
                StatisticFragment.loadGoal(fragment)
                return
            }
            20 -> {
                // The targets timed out (LoadTimeoutTask 3), as StatisticLoadCallback 0.
                val fragment = (target as LoadTimeoutTask).fragment
                StatisticFragment.loadChart(fragment)
                return
            }
            21 -> {
                // Kinds 21 to 24 each unwrap a PageTimeoutTask and call a single StatisticPage
                // step. Which step runs depends only on the kind.
                val fragment = (target as PageTimeoutTask).fragment
                StatisticPage.resetLoading(fragment)
                return
            }
            22 -> {
                val fragment = (target as PageTimeoutTask).fragment
                StatisticPage.retryLoad(fragment)
                return
            }
            23 -> {
                val fragment = (target as PageTimeoutTask).fragment
                StatisticPage.showTimeoutError(fragment)
                return
            }
            24 -> {
                val fragment = (target as PageTimeoutTask).fragment
                StatisticPage.finishLoad(fragment)
                return
            }
            25 -> {
                (target as View).requestFocus()
                return
            }
            26 -> {
                // The error is shown first, then the profile is bound again. Both calls cast the
                // same task.target to PublicProfileActivity.
                val task = target as DelayedMainThreadTask
                PublicProfileActivity.showCopyError(task.target as PublicProfileActivity)
                PublicProfileActivity.bindProfile(task.target as PublicProfileActivity)
                return
            }
            28 -> {
                // This follows the same pattern as kind 26 for a friend's details. A snackbar
                // built on rootView is shown, then the profile is rebound.
                val activity = (target as DelayedMainThreadTask).target as FriendDetailActivity
                ThemeHelpers.makeSnackbar(activity.rootView, 2131952321, 0).show()
                FriendDetailActivity.bindProfile(activity)
                return
            }
        }
    }
}
