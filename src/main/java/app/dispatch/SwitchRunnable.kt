/*
 * Runs one deferred action on a Runnable, with kind choosing which branch acts on target. Each
 * branch casts target to the type its kind expects. Most branches check lifecycle state such as
 * isAdded, isFinishing or stopped before calling into the owning object. The actions cover
 * removing a diary entry, playing animations, focusing inputs, driving sync steps and finishing
 * widget or drink-log work. Kinds 8 and 9 unwrap a DelayedMainThreadTask, and kinds 12 to 15
 * unwrap a DelayedSyncTask. A kind with no branch falls through the when and does nothing.
 */
package app.dispatch

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import app.adapter.IntakeAdapter
import periphery.WidgetUpdater
import app.diary.DiaryDayDrinkLogsFragment
import app.diary.GoalReachedDialog
import app.diary.ScaleAnimatorListener
import app.elteren.pages.GradientAnimationListener
import app.notification.TaskFinisher
import app.numberinput.NumberInputDialogFragment
import app.bratevel.DelayedSyncTask
import app.bratevel.SyncCompleteListener
import app.bratevel.SyncManager
import app.pro.ProDiscountAnimatorListener
import app.reminder.AnalyticsLogger
import app.team.DelayedMainThreadTask
import app.team.TeamFragment
import app.widget.intent.DrinkLogCrud
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity
import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.android.gms.tasks.OnCompleteListener
import java.util.ArrayList

/**
 * Runs one of several deferred actions. kind selects the branch and fixes the type target is cast
 * to, so a wrong pairing throws ClassCastException. The shrinker's other kinds (library internals
 * that nothing in the app creates) stand in SwitchRunnableLibraryKinds.kt.
 */
class SwitchRunnable(val target: Any?, val kind: Int) :
    Runnable {

    /** The number input's keyboard request (kind 10), as NumberInputDialogFragment posts it. */
    constructor(fragment: NumberInputDialogFragment) : this(fragment, 10)

    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 takes the selected entry out of the sorted list. Only when that leaves
                // the list empty is the fragment told to show its empty state.
                val adapter = target as EntryListAdapter
                val selectedEntry = adapter.selectedEntry
                if (selectedEntry != null) {
                    val list = adapter.sortedEntries
                    if (list != null) {
                        // The selection is cleared before removal, so a second run of this
                        // runnable finds null and changes nothing.
                        adapter.selectedEntry = null
                        list.remove(selectedEntry)
                        if (list.size() == 0) {
                            val reference = adapter.clickListener
                            if (reference != null) {
                                // The click listener's target must be a DiaryDayDrinkLogsFragment,
                                // or this cast throws.
                                val fragment = reference.target as DiaryDayDrinkLogsFragment
                                // The entry stays removed even when any of these four checks
                                // fails; only the empty-state update is skipped.
                                if (fragment.isAdded && fragment.host.isLoaded() && AnalyticsLogger.isLoaded() && fragment.host.isReady()) {
                                    fragment.updateEmptyState(true)
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                val dialog = target as GoalReachedDialog

                // Kind 1 builds five animators that each overshoot to 1.4 and settle at 1 over 75
                // ms. Each passes a different index, 0 to 4, to ScaleAnimatorListener.
                val scaleAnimator1 = ValueAnimator.ofFloat(0f, 1.4f, 1f)
                scaleAnimator1.duration = 75L
                scaleAnimator1.addUpdateListener(ScaleAnimatorListener(dialog, 0))

                val scaleAnimator2 = ValueAnimator.ofFloat(0f, 1.4f, 1f)
                scaleAnimator2.duration = 75L
                scaleAnimator2.addUpdateListener(ScaleAnimatorListener(dialog, 1))

                val scaleAnimator3 = ValueAnimator.ofFloat(0f, 1.4f, 1f)
                scaleAnimator3.duration = 75L
                scaleAnimator3.addUpdateListener(ScaleAnimatorListener(dialog, 2))

                val scaleAnimator4 = ValueAnimator.ofFloat(0f, 1.4f, 1f)
                scaleAnimator4.duration = 75L
                scaleAnimator4.addUpdateListener(ScaleAnimatorListener(dialog, 3))

                val scaleAnimator5 = ValueAnimator.ofFloat(0f, 1.4f, 1f)
                scaleAnimator5.duration = 75L
                scaleAnimator5.addUpdateListener(ScaleAnimatorListener(dialog, 4))

                // The sixth animator first dips to 0.6, then overshoots, and lasts 500 ms.
                val scaleAnimator6 = ValueAnimator.ofFloat(1f, 0.6f, 1.4f, 1f)
                scaleAnimator6.duration = 500L
                scaleAnimator5.interpolator = DecelerateInterpolator(2f)
                scaleAnimator6.addUpdateListener(ScaleAnimatorListener(dialog, 5))

                //play animation group
                dialog.animatorSet = AnimatorSet()
                // The animators run one after another. For example, 5 × 75 ms + 500 ms gives 875
                // ms for the whole group.
                dialog.animatorSet!!.playSequentially(
                    scaleAnimator1,
                    scaleAnimator2,
                    scaleAnimator3,
                    scaleAnimator4,
                    scaleAnimator5,
                    scaleAnimator6
                )
                dialog.animatorSet!!.start()
            }
            2 -> {
                val activity = target as CustomGoalActivity
                // Kind 2 asks the activity's unit switcher to focus its input.
                activity.unitSwitcher.focusInput()
            }
            3 -> {
                val activity = target as InitialSyncActivity
                // Once the activity has stopped, neither the account check nor the timeout is
                // scheduled.
                if (!activity.stopped) {
                    activity.isAccountReady()
                    activity.scheduleTimeout()
                }
            }
            4 -> {
                val animSet = target as ProDiscountActivity
                // Kind 4 does nothing for an activity that is finishing.
                if (!animSet.isFinishing) {
                    animSet.startCountdown()

                    // Any earlier color animation is cancelled before it is replaced, so two
                    // animators never update the same listener at once.
                    val colorAnimator = animSet.colorAnimation
                    if (colorAnimator != null) {
                        colorAnimator.cancel()
                    }

                    val discount = animSet.proDiscount
                    if (discount != null) {
                        val backgroundColorAnimator =
                            ValueAnimator.ofInt(0, discount.percent)
                        animSet.colorAnimation = backgroundColorAnimator

                        backgroundColorAnimator.interpolator = DecelerateInterpolator(1f)
                        backgroundColorAnimator.duration = 1000
                        backgroundColorAnimator.addUpdateListener(
                            ProDiscountAnimatorListener(
                                animSet, 2
                            )
                        )
                        backgroundColorAnimator.start()
                    }

                    val endTarget = ProDiscountActivity.DISCOUNT_COLOR_DARK
                    val endStart = ProDiscountActivity.DISCOUNT_COLOR_LIGHT
                    val animators: MutableList<Animator> = ArrayList()

                    // Only colors that differ from their end value are animated. If both already
                    // match, the list stays empty and no set starts.
                    if (animSet.colorDark != endTarget) {
                        val animator = ValueAnimator.ofObject(
                            ArgbEvaluator(), animSet.colorDark,
                            endTarget
                        )
                        animator.addUpdateListener(
                            ProDiscountAnimatorListener(
                                animSet, 0
                            )
                        )
                        animators.add(animator)
                    }

                    if (animSet.colorLight != endStart) {
                        val animator = ValueAnimator.ofObject(
                            ArgbEvaluator(), animSet.colorLight,
                            endStart
                        )
                        animator.addUpdateListener(ProDiscountAnimatorListener(animSet, 1))
                        animators.add(animator)
                    }

                    if (animators.size > 0) {
                        val set = AnimatorSet()
                        // The listener receives the final light and dark colors, in that order.
                        set.addListener(GradientAnimationListener(animSet, endStart, endTarget, 1))
                        set.playTogether(animators)
                        // The duration set on the AnimatorSet applies to every child animator, so
                        // both color fades take 2000 ms.
                        set.duration = 2000
                        set.start()
                    }
                }
            }
            6 -> {
                val activity = target as DrinkReminderPopupActivity
                // Kind 6 snoozes only while the activity is alive and AnalyticsLogger reports
                // loaded.
                if (!activity.isFinishing && AnalyticsLogger.isLoaded()) {
                    activity.snoozeReminder()
                }
            }
            8 -> {
                // Kinds 8 and 9 read the real target from the wrapping DelayedMainThreadTask.
                val fragment = (target as DelayedMainThreadTask).target as TeamFragment
                TeamFragment.bindTeam(fragment)
            }
            9 -> {
                val htmlAdapter = (target as DelayedMainThreadTask).target as IntakeAdapter
                // Hiding the summary changes the adapter's rows, so the whole list is notified.
                htmlAdapter.showSummary = false
                htmlAdapter.notifyDataSetChanged()
            }
            10 -> {
                // Kind 10 requests the soft keyboard only when the input and its context exist.
                val editText = (target as NumberInputDialogFragment).input
                if (editText != null && editText.context != null) {
                    val service =
                        editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    service?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            11 -> {
                // Kind 11 hands the sync state's results to its callback when both the state and
                // the callback exist.
                val manager = target as SyncManager
                val state = manager.syncState
                if (state != null) {
                    val callback = state.callback
                    if (callback != null) {
                        // The extras keys are copied into a new list, and null extras give an
                        // empty list, so the callback always receives a non-null list.
                        val extras = if (state.extras == null) {
                            ArrayList()
                        } else {
                            ArrayList(state.extras!!.keys)
                        }

                        state.startTime.javaClass
                        callback.onResultsReady(state.owner, extras, state.pendingIds)
                    }
                }
            }
            12 -> {
                // Kinds 12, 13 and 15 pass the task's manager to a SyncManager static step.
                SyncManager.syncDrinks((target as DelayedSyncTask).manager)
            }
            13 -> {
                SyncManager.startBrateVel((target as DelayedSyncTask).manager)
            }
            14 -> {
                val task = target as DelayedSyncTask
                val manager = task.manager
                // Listeners are cancelled even when the manager has stopped; only the token
                // request depends on stopped.
                manager.cancelListeners()

                if (!manager.stopped) {
                    // Throws if the sync state or its user is missing. The user's auth is the
                    // one sign-in service of the app (as in SyncManager's own token requests).
                    val authData = manager.syncState!!.user!! as FirebaseUser
                    val auth = FirebaseAuth.getInstance()
                    val account = authData

                    // Passing false lets Firebase return the cached ID token unless it has
                    // expired. SyncCompleteListener with mode 4 handles the result.
                    account.getIdToken(
                        false
                    ).addOnCompleteListener(SyncCompleteListener(manager, 4) as OnCompleteListener<GetTokenResult>)
                }
            }
            15 -> {
                SyncManager.syncTargets((target as DelayedSyncTask).manager)
            }
            16 -> {
                val saver = target as DrinkLogCrud
                // The intent is handled before finishWith(true) is called.
                DrinkLogCrud.handleIntent(saver.context, saver.intent, saver.repository, saver.partnerConnections)
                saver.finishWith(true)
            }
            18 -> {
                val updater = target as WidgetUpdater
                // Context and bundle are cast as non-null, so a missing value throws here before
                // running or the finisher is touched.
                WidgetUpdater.update(updater.context as Context, updater.bundle as Bundle, AnalyticsLogger.getState())
                // Running is cleared before the finisher is called.
                updater.running = false

                val finisher = updater.taskFinisher as TaskFinisher?
                finisher?.onComplete()
                // The finisher reference is dropped after it fires, so it runs once per update.
                updater.taskFinisher = null
            }
        }
    }
}
