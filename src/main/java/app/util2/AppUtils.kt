/*
 * Free-standing helpers exposed through the AppUtils facade class: directional focus geometry over
 * Rects, an animator-set helper, a Firebase path builder, hydration-target arithmetic, dialog
 * sizing, and lookups from drink type to colour and icon. Every focus function throws
 * IllegalArgumentException for a direction other than the four View.FOCUS_ constants, and
 * isBetterFocusCandidate builds on isOverlappingInDirection and getDistanceInDirection. The target
 * functions chain as well: getNextTargetAmount calls getIntervalAmount and
 * getCurrentExactTargetAmount. The time-based target functions throw RuntimeException when a time
 * argument equals -5364666000000L.
 */
@file:JvmMultifileClass
@file:JvmName("AppUtils")
package app.util2

import androidx.core.content.ContextCompat
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Binder
import android.os.Build
import android.os.RemoteException
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import com.bumptech.glide.UserAndUiHelpers
import com.google.firebase.auth.FirebaseAuth
import java.util.ArrayList
import kotlin.math.abs
import kotlin.reflect.KClass
import org.joda.time.DateTime
import com.google.firebase.database.DatabaseReference
import dates.DateKeys
import app.model.ReminderMode
import app.drink.DrinkTypes

fun isBetterFocusCandidate(
    direction: Int, source: Rect, rect1: Rect, rect2: Rect
): Boolean {
    // rect1 can win only when it overlaps the source across the movement axis and rect2 does not;
    // in every other case this returns false.
    val rect1InSrcDir = isOverlappingInDirection(direction, source, rect1)
    val rect2InSrcDir = isOverlappingInDirection(direction, source, rect2)
    if (rect2InSrcDir || !rect1InSrcDir) {
        return false
    }

    // rect2 does not lie fully beyond the source in this direction
    val rect2NotAhead = when (direction) {
        View.FOCUS_LEFT -> source.left < rect2.right
        View.FOCUS_UP -> source.top < rect2.bottom
        View.FOCUS_RIGHT -> source.right > rect2.left
        View.FOCUS_DOWN -> source.bottom > rect2.top
        else -> throw IllegalArgumentException(
            "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
    // An overlapping rect1 is preferred over a rect2 that is not clear of the source in this
    // direction.
    if (rect2NotAhead) return true

    // This check runs only for FOCUS_UP and FOCUS_DOWN. rect1 loses if its gap to the source is at
    // least rect2's far-edge distance, clamped to at least 1. Example for FOCUS_DOWN:
    // source.bottom 100 and rect1.top 150 give a gap of 50, and rect2.bottom 140 gives 40, so 50
    // >= 40 returns false.
    if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
        val distanceRect1 = getDistanceInDirection(direction, source, rect1)
        val distanceToFarEdgeRect2 = when (direction) {
            View.FOCUS_LEFT -> source.left - rect2.left
            View.FOCUS_UP -> source.top - rect2.top
            View.FOCUS_RIGHT -> rect2.right - source.right
            View.FOCUS_DOWN -> rect2.bottom - source.bottom
            else -> throw IllegalArgumentException(
                "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
            )
        }
        if (distanceRect1 >= maxOf(1, distanceToFarEdgeRect2)) return false
    }

    return true
}

/**
 * Tests whether dest overlaps src on the axis across the movement, counting edges inclusively: the
 * vertical span for left/right and the horizontal span for up/down. Rects that only touch, such as
 * dest.bottom == src.top, count as overlapping.
 */
fun isOverlappingInDirection(direction: Int, src: Rect, dest: Rect): Boolean {
    return when (direction) {
        View.FOCUS_LEFT, View.FOCUS_RIGHT -> dest.bottom >= src.top && dest.top <= src.bottom
        View.FOCUS_UP, View.FOCUS_DOWN -> dest.right >= src.left && dest.left <= src.right
        else -> throw IllegalArgumentException(
            "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}

/**
 * True when dest lies toward the movement. For FOCUS_LEFT, dest's right edge must be left of the
 * source's right edge (or at or before its left edge), and dest's left edge must be strictly left
 * of the source's left edge. Equal leading edges fail.
 */
fun isStrictlyInDirection(direction: Int, source: Rect, dest: Rect): Boolean {
    when (direction) {
        View.FOCUS_LEFT -> return (source.right > dest.right || source.left >= dest.right) && source.left > dest.left
        View.FOCUS_RIGHT -> return (source.left < dest.left || source.right <= dest.left) && source.right < dest.right
        View.FOCUS_UP -> return (source.bottom > dest.bottom || source.top >= dest.bottom) && source.top > dest.top
        View.FOCUS_DOWN -> return (source.top < dest.top || source.bottom <= dest.top) && source.bottom < dest.bottom
        else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
    }
}

/**
 * Gap from the source's leading edge to dest's nearest edge, clamped so that overlapping rects
 * give 0 instead of a negative value. Example: FOCUS_DOWN with src.bottom 100 and dest.top 80
 * yields 0.
 */
fun getDistanceInDirection(direction: Int, src: Rect, dest: Rect): Int {
    return when (direction) {
        View.FOCUS_UP -> (src.top - dest.bottom).coerceAtLeast(0)
        View.FOCUS_DOWN -> (dest.top - src.bottom).coerceAtLeast(0)
        View.FOCUS_LEFT -> (src.left - dest.right).coerceAtLeast(0)
        View.FOCUS_RIGHT -> (dest.left - src.right).coerceAtLeast(0)
        else -> throw IllegalArgumentException(
            "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}

/**
 * Measures misalignment across the movement axis: the difference of centre y for left/right and of
 * centre x for up/down. Integer halving floors, so a rect with top 0 and height 5 has its centre
 * at 2.
 */
fun getCenterDistanceInDirection(direction: Int, rect1: Rect, rect2: Rect): Int {
    return when (direction) {
        View.FOCUS_LEFT, View.FOCUS_RIGHT -> abs(rect1.top + rect1.height() / 2 - (rect2.top + rect2.height() / 2))
        View.FOCUS_UP, View.FOCUS_DOWN -> abs(rect1.left + rect1.width() / 2 - (rect2.left + rect2.width() / 2))
        else -> throw IllegalArgumentException(
            "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}

/**
 * Puts a ValueAnimator that does nothing at index 0 of the caller's list, then plays the whole
 * list together. The holder lasts as long as the longest duration plus start delay. Example: 300
 * ms and 200 ms + 150 ms delay give 350 ms. An empty list gives a 0 ms holder.
 */
fun playAllTogether(animatorSet: AnimatorSet, animators: ArrayList<Animator>) {
    var totalDuration = 0L
    val animatorsSize = animators.size
    for (i in 0..animatorsSize - 1) {
        val animator = animators[i]
        val duration = animator.duration + animator.startDelay
        totalDuration = maxOf(totalDuration, duration)
    }

    val timeHolder: Animator = ValueAnimator.ofInt(0, 0)
    timeHolder.duration = totalDuration

    animators.add(0, timeHolder)
    animatorSet.playTogether(animators)
}

/**
 * Builds the reference user node / con-drnk-del-fail / day key of time / firstKey / secondKey
 * under the current Firebase user. It only builds the reference and does not write anything.
 */
fun buildDrinkDeleteEvent(time: DateTime, firstKey: String, secondKey: String): DatabaseReference {
    return UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("con-drnk-del-fail").child(DateKeys.dayKey(time))
        .child(firstKey).child(secondKey)
}

/**
 * Gives the remaining amount as a percentage of the target, rounded to the nearest multiple of 5
 * and capped at 200. Example: 750 remaining of 2000 gives 7.5 fives, which rounds to 8, so the
 * result is 40.
 */
fun getBalanceOfDay(remainingAmount: Long, dailyTarget: Long): Int {
    if (dailyTarget < 0)
        throw RuntimeException("calling getBalanceOfDay with wrong targetAmount")

    // A zero or negative remaining amount returns 0 before any division happens.
    if (remainingAmount <= 0)
        return 0
    else
        return Math.min(200L, Math.round(
            remainingAmount.toDouble() / dailyTarget * 100.0 / 5.0) * 5)
                .coerceAtLeast(0L)
                .toInt()
}

/**
 * Dialog width is the screen width minus a horizontal inset, but no more than a fixed dimension
 * resource. The inset comes from a theme attribute, or from a dimension resource when the
 * attribute resolves to 0.
 */
fun getMaxDialogWidth(activity: Activity): Int {
    val screenWidth = activity.resources.displayMetrics.widthPixels
    var horizontalInset: Int = 0

    val attrs = activity.theme.obtainStyledAttributes(intArrayOf(2130968581))
    try {
        horizontalInset = attrs.getDimensionPixelSize(0, 0)
    }
    finally {
        // Recycling in finally releases the TypedArray even if reading the attribute throws.
        attrs.recycle()
    }

    if (horizontalInset == 0) {
            horizontalInset = activity.resources.getDimensionPixelSize(2131165186)
    }

    val maxWidth = activity.resources.getDimensionPixelSize(2131165554)
    return minOf(screenWidth - horizontalInset, maxWidth)
}

/**
 * Signed bytes -64..127 pass and -128..-65 fail. In unsigned form the failing bytes are
 * 0x80..0xBF, the range UTF-8 uses for continuation bytes.
 */
fun Byte.isLeadByte(): Boolean {
    return this > -0x41
}

fun getRemainingAmountOfDay(
    drinkedToday: Long,
    dailyTarget: Long
): Long {
    // The result never goes below 0; for example, a target of 2000 with 2300 drunk gives 0.
    if (dailyTarget <= 0)
        throw RuntimeException("calling getRemainingAmountOfDay with wrong data - dailyTarget was "
            + dailyTarget)

    return Math.max(0L, dailyTarget - drinkedToday)
}

/**
 * Returns the linear share of the daily target due at date, between nextReminderTime and
 * reminderEndTime. It throws for -5364666000000L in any time argument, for a start after the end
 * unless the end is -99L, and for a non-positive target.
 */
fun getCurrentExactTargetAmount(
    date: Long,
    dailyTarget: Long,
    nextReminderTime: Long,
    reminderEndTime: Long
): Long {
    if (date == -5364666000000L ||
        nextReminderTime == -5364666000000L ||
        reminderEndTime == -5364666000000L ||
        (nextReminderTime > reminderEndTime &&
                reminderEndTime != -99L
        ) ||
        dailyTarget <= 0
        )
        throw RuntimeException("calling getCurrentExactTargetAmount with wrong data")

    // Nothing is due at or before the start, or when either bound is -99L. At or after the end,
    // the full target is due.
    if (date <= nextReminderTime ||
        nextReminderTime == -99L ||
        reminderEndTime == -99L
    )
        return 0
    else if (date >= reminderEndTime)
        return dailyTarget
    else
        return Math.ceil((dailyTarget.toDouble() /
                ((reminderEndTime - nextReminderTime).toDouble() / (date - nextReminderTime)))).toLong()
}

/**
 * Returns the next amount to reach, rounded up to whole reminder portions and capped at
 * dailyTarget. CUSTOM is rejected in the guard, and any other mode besides INTERVAL or SMART
 * throws in the branch below.
 */
fun getNextTargetAmount(
    currentDate: Long,
    startDate: Long,
    nextReminderTime: Long,
    reminderType: ReminderMode,
    dropPerDay: Long,
    customTarget: Long,
    dailyTarget: Long,
    remindedToday: Long,
    dailyRestartMode: Boolean
): Long {
    if (currentDate == -5364666000000L ||
        startDate == -5364666000000L ||
        nextReminderTime == -5364666000000L ||
        (startDate > nextReminderTime &&
                nextReminderTime != -99L
        ) ||
        reminderType == ReminderMode.CUSTOM ||
        dailyTarget <= 0
        )
        throw RuntimeException("calling getNextTargetAmount with wrong data")

    if (currentDate < startDate ||
        startDate == -99L ||
        nextReminderTime == -99L
    )
        return 0
    else if (currentDate >= nextReminderTime)
        return dailyTarget
    else {
        // One reminder portion: for INTERVAL it is computed from the interval, and for SMART it is
        // customTarget itself.
        val normalIntervalAmount: Double
        when (reminderType) {
            ReminderMode.INTERVAL ->
                normalIntervalAmount = getIntervalAmount(
                    dropPerDay, dailyTarget, startDate, nextReminderTime)
            ReminderMode.SMART ->
                normalIntervalAmount = customTarget.toDouble()
            else ->
                throw RuntimeException("calling getNextTargetAmount with wrong reminder type")
        }

        // This is the exact amount due at currentDate over startDate..nextReminderTime. With
        // dailyRestartMode on, it is raised to remindedToday when that is larger.
        var rawValue = getCurrentExactTargetAmount(
            currentDate, dailyTarget, startDate, nextReminderTime).toDouble()

        if (dailyRestartMode)
            rawValue = Math.max(rawValue, remindedToday.toDouble())

        var roundDown =  rawValue / normalIntervalAmount

        // An exact multiple moves up one more portion, so an amount already met is not offered
        // again. Example with a portion of 250: rawValue 500 gives 2, then 3, so 750; rawValue 600
        // gives 2.4, which rounds up to 3, so also 750.
        if (roundDown.rem(1.0) == 0.0) {
            ++roundDown
        }
        roundDown = Math.ceil(roundDown)

        // Clamps the result to 0..dailyTarget; toLong truncates any fraction.
        return Math.max(
            Math.min(
                (roundDown * normalIntervalAmount).toLong(), dailyTarget), 0L)
    }
}

/**
 * Amount per portion: dailyTarget spread over the time span, times dropPerDay. Example: 2000 over
 * a span of 1000 with dropPerDay 100 gives 200.0. It throws for -5364666000000L, for a start after
 * nextReminderTime unless that is -99L, and for a non-positive dropPerDay.
 */
fun getIntervalAmount(
    dailyTarget: Long,
    dropPerDay: Long,
    startDate: Long,
    nextReminderTime: Long
): Double {
    if (startDate == -5364666000000L || nextReminderTime == -5364666000000L ||
        (startDate > nextReminderTime && nextReminderTime != -99L) ||
        (dropPerDay <= 0))
        throw RuntimeException("calling getAmountOfNormalIntervalForIntervalReminder with wrong data")

    return (dailyTarget.toDouble() / (nextReminderTime - startDate)) * dropPerDay
}

/**
 * Time span of one portion: dailyTarget / dropPerDay times the span, truncated to Long. Example:
 * 2000 / 100 = 20, times a span of 1000, gives 20000. It has the same guards as getIntervalAmount
 * plus a check for a non-positive dailyTarget.
 */
fun getIntervalTimeSpan(
    dailyTarget: Long,
    dropPerDay: Long,
    startDate: Long,
    nextReminderTime: Long
): Long {
    if (dailyTarget <= 0 ||
        dropPerDay <= 0 ||
        startDate == -5364666000000L || nextReminderTime == -5364666000000L ||
        (startDate > nextReminderTime && nextReminderTime != -99L)
    )
        throw RuntimeException("calling getTimeSpanOfNormalIntervalForSmartReminder with wrong data")
    return ((dailyTarget.toDouble()/dropPerDay) * (nextReminderTime - startDate)).toLong()
}

/**
 * Maps a balance percentage to a level: up to 60 gives 3, 61..90 gives 2, 91..129 gives 1, and 130
 * or more gives 4.
 */
fun getSuccessLevelOfDay(balanceOfDay: Int): Int {
    if (balanceOfDay < 0 && balanceOfDay > 200)
        throw RuntimeException("call getSuccessLevelOfDay with wrong balance")

    if (balanceOfDay <= 60)
        return 3
    else if (balanceOfDay <= 90)
        return 2
    else if (balanceOfDay >= 130)
        return 4
    else
        return 1
}

/**
 * Returns an ARGB colour int chosen by the ordinal that DrinkTypes.ordinalOf gives for type.
 * Ordinals without a case fall to the last colour.
 */
fun getSuccessColor(type: Int): Int {
    return when (DrinkTypes.ordinalOf(type)) {
        1 -> -11494
        2 -> -65463
        3 -> -16746753
        else -> -15734671
    }
}

/**
 * Picks a drawable resource id by the same ordinal. Ordinals 3 and 4 share one icon, and ordinal 1
 * shares the fallback with every unmatched ordinal.
 */
fun getSuccessIconRes(type: Int): Int {
    return when (DrinkTypes.ordinalOf(type)) {
        0 -> 2131231752
        2 -> 2131231754
        3, 4 -> 2131231751
        else -> 2131231753
    }
}

/**
 * Adds a fixed sentence in front of the exception's toString().
 */
fun remoteErrorMessage(e: RemoteException): String {
    return "A remote-invocation error occurs on the connection: " + e.toString()
}

fun walkParentsForHint(info: EditorInfo, connection: InputConnection?, view: TextView) {
    if (connection != null && info.hintText == null) {
        var parent: ViewParent? = view.parent
        while (parent is View) {
            parent = parent.parent
        }
    }
}
