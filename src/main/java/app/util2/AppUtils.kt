@file:JvmName("AppUtils")
package app.util2

import common.ThemeAttrs
import app.ui.dropdown.DropdownTouchListener
import app.diary.DelegatingClickListener
import lambdas.ValueFactory
import typewrapper.TypeRefWrapper
import androidx.core.content.ContextCompat
import typeref.TypeRef
import appops.CallerPackage
import app.util3.AppHelper
import dispatch.DispatchRequest
import callbacks.DispatchCallback
import components.ComponentDefinition
import components.Dependency
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException
import androidx.credentials.internal.FrameworkClassParsingException
import androidx.recyclerview.widget.F0_2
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
import com.bumptech.glide.c_2
import com.google.firebase.auth.FirebaseAuth
import java.util.ArrayList
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.math.abs
import kotlin.reflect.KClass
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import coroutines.Failure
import coroutines.Results
import org.joda.time.DateTime
import com.google.firebase.database.DatabaseReference
import dates.DateKeys
import scopes.BirthdayListener
import app.prefs2.AppPreferences
import app.model.ReminderMode
import consent.ConsentFailureListener
import app.drink.DrinkTypes
import credentialerrors.CredentialRequest
import items.ItemAction
import actions.ClickAction
import actions.LongClickAction
import actions.TouchAction
import clicks.LongClickListener

/**
 * Returns true when rect1 beats rect2 for focus in this direction. The main test is that rect1
 * overlaps the source across the movement axis and rect2 does not.
 */
fun isBetterFocusCandidate(
    direction: Int, source: Rect, rect1: Rect, rect2: Rect
): Boolean {
    val rect1InSrcDir = isOverlappingInDirection(direction, source, rect1)
    val rect2InSrcDir = isOverlappingInDirection(direction, source, rect2)
    // If both or neither overlap that axis, this test decides nothing, so rect1 does not win here.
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
    // If rect2 is not entirely past the source's leading edge, rect1 wins outright.
    if (rect2NotAhead) return true

    // For left and right, rect1 always wins from here on. For up and down, rect1 loses if its gap
    // is at least rect2's far-edge distance.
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
        // maxOf(1, …) lets a zero gap still win against a zero far edge, since 0 >= 1 is false.
        if (distanceRect1 >= maxOf(1, distanceToFarEdgeRect2)) return false
    }

    return true
}

fun isOverlappingInDirection(direction: Int, src: Rect, dest: Rect): Boolean {
    return when (direction) {
        // Touching edges count as overlap because the comparisons are inclusive.
        View.FOCUS_LEFT, View.FOCUS_RIGHT -> dest.bottom >= src.top && dest.top <= src.bottom
        View.FOCUS_UP, View.FOCUS_DOWN -> dest.right >= src.left && dest.left <= src.right
        else -> throw IllegalArgumentException(
            "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}

fun isStrictlyInDirection(direction: Int, source: Rect, dest: Rect): Boolean {
    when (direction) {
        // dest must start before the source's left edge, and must not reach past the source's
        // right edge unless it lies fully to the left.
        View.FOCUS_LEFT -> return (source.right > dest.right || source.left >= dest.right) && source.left > dest.left
        View.FOCUS_RIGHT -> return (source.left < dest.left || source.right <= dest.left) && source.right < dest.right
        View.FOCUS_UP -> return (source.bottom > dest.bottom || source.top >= dest.bottom) && source.top > dest.top
        View.FOCUS_DOWN -> return (source.top < dest.top || source.bottom <= dest.top) && source.bottom < dest.bottom
        else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
    }
}

fun getDistanceInDirection(direction: Int, src: Rect, dest: Rect): Int {
    return when (direction) {
        // Gap between facing edges, clamped to 0 when the rects overlap.
        View.FOCUS_UP -> (src.top - dest.bottom).coerceAtLeast(0)
        View.FOCUS_DOWN -> (dest.top - src.bottom).coerceAtLeast(0)
        View.FOCUS_LEFT -> (src.left - dest.right).coerceAtLeast(0)
        View.FOCUS_RIGHT -> (dest.left - src.right).coerceAtLeast(0)
        else -> throw IllegalArgumentException(
            "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}

fun getCenterDistanceInDirection(direction: Int, rect1: Rect, rect2: Rect): Int {
    return when (direction) {
        // Offset between centres on the perpendicular axis, using integer halves. Tops 0 and 10
        // with heights 20 and 10 give centres 10 and 15, so the result is 5.
        View.FOCUS_LEFT, View.FOCUS_RIGHT -> abs(rect1.top + rect1.height() / 2 - (rect2.top + rect2.height() / 2))
        View.FOCUS_UP, View.FOCUS_DOWN -> abs(rect1.left + rect1.width() / 2 - (rect2.left + rect2.width() / 2))
        else -> throw IllegalArgumentException(
            "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}

private const val PERMISSION_DENIED_APP_OP = -2
/**
 * Returns PERMISSION_DENIED when the permission itself is denied, PERMISSION_DENIED_APP_OP when
 * the app op is not allowed, and PERMISSION_GRANTED otherwise.
 */
fun checkAppOpPermission(context: Context, permission: String): Int {
    val mPid = android.os.Process.myPid()
    val mUid = android.os.Process.myUid()
    var pkgName: String? = context.packageName
    if (context.checkPermission(permission, mPid, mUid) == PackageManager.PERMISSION_DENIED) {
        return PackageManager.PERMISSION_DENIED
    }
    // A permission with no app op behind it is granted once the permission check above has passed.
    val op = AppOpsManager.permissionToOp(permission) ?: return PackageManager.PERMISSION_GRANTED
    if (pkgName == null) {
        val packages = context.packageManager.getPackagesForUid(mUid)
        // Without a package name, the first package of this uid is used. If the uid has no
        // packages, the result is denied.
        if (packages.isNullOrEmpty()) return PackageManager.PERMISSION_DENIED
        pkgName = packages[0]
    }
    val mode = if (android.os.Process.myUid() == mUid && context.packageName == pkgName) {
        // If it is the current app, check the corresponding permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val manager = context.getSystemService(AppOpsManager::class.java)
            val callingUid = Binder.getCallingUid()
            // Check whether the corresponding permission have been granted or not.
            var curMode = manager?.checkOpNoThrow(op, callingUid, pkgName)
                ?: AppOpsManager.MODE_IGNORED
            // Both the calling uid and this app's own uid must be allowed for the op.
            if (curMode == AppOpsManager.MODE_ALLOWED) {
                // Also check the op for this app's own package.
                val callingPkg = CallerPackage.resolve(context)
                curMode = manager?.checkOpNoThrow(op, mUid, callingPkg) ?: AppOpsManager.MODE_IGNORED
            }
            curMode
        } else {
            // Unlike checkOpNoThrow, noteProxyOpNoThrow also records the access.
            context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, pkgName)
        }
    } else {
        context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, pkgName)
    }

    if (mode != AppOpsManager.MODE_ALLOWED) return PERMISSION_DENIED_APP_OP

    return PackageManager.PERMISSION_GRANTED
}

// Runs the block in place and completes the coroutine with its result.
fun invokeWithCancellation(
    coroutine: BirthdayListener,
    aggregateExceptions: Boolean,
    receiver: BirthdayListener,
    block: Function2<Any?, Any?, Any?>
): Any? {
    // Any throwable from the block becomes a Failure result, except DispatchException. That one is
    // reported to the coroutine and its cause is rethrown.
    val result: Any? = try {
        block.invoke(receiver, coroutine)
    } catch (e: DispatchException) {
        val cause = e.cause
        coroutine.reportFailure(Failure(false, cause))
        throw cause
    } catch (e: Throwable) {
        Failure(false, e)
    }
    val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
    // If the block suspended, the coroutine completes later and the caller gets
    // COROUTINE_SUSPENDED.
    if (result !== suspended) {
        val state = coroutine.makeCompletingOnce(result)
        if (state !== Results.PENDING) {
            coroutine.release()
            if (state is Failure) {
                if (!aggregateExceptions) {
                    val cause = state.cause
                    // A timeout raised by this same coroutine gives back the block's own outcome
                    // instead of the timeout, unless exceptions are aggregated.
                    if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                        if (result is Failure) {
                            throw result.cause
                        }
                        return result
                    }
                }
                throw state.cause
            }
            return Results.unwrap(state)
        }
    }
    return suspended
}

fun applySelectionBackground(context: Context, view: View, color: Int, animate: Boolean) {
    val selectedDrawable: Drawable
    val foreground: Drawable?
    if (context.theme.obtainStyledAttributes(ThemeAttrs.selectionAttrs).getBoolean(6, false)) {
        selectedDrawable = ColorDrawable(color)
        val value = TypedValue()
        context.theme.resolveAttribute(2130969698, value, true)
        foreground = ContextCompat.getDrawable(context, value.resourceId)
    } else {
        val cornerRadius = context.resources.getDimensionPixelSize(2131165526)
        val insetVertical = context.resources.getDimensionPixelSize(2131165525)
        val insetHorizontal = context.resources.getDimensionPixelSize(2131165524)
        val shape = GradientDrawable()
        shape.setColor(color)
        val radius = cornerRadius.toFloat()
        shape.setCornerRadius(radius)
        selectedDrawable = InsetDrawable(shape, insetHorizontal, insetVertical, insetHorizontal, insetVertical)
        // The mask uses the same insets and radius, so the ripple stays inside the selected shape.
        val mask = GradientDrawable()
        mask.setColor(-16777216)
        mask.setCornerRadius(radius)
        val insetMask = InsetDrawable(mask, insetHorizontal, insetVertical, insetHorizontal, insetVertical)
        val value = TypedValue()
        val rippleColor = if (context.theme.resolveAttribute(2130968827, value, true)) value.data else 0
        val rippleColors = ColorStateList(arrayOf(IntArray(0)), intArrayOf(rippleColor))
        foreground = RippleDrawable(rippleColors, null, insetMask)
    }
    val background = StateListDrawable()
    // Fades are applied only when animating; otherwise state changes switch at once.
    if (animate) {
        val duration = context.resources.getInteger(android.R.integer.config_shortAnimTime)
        background.setEnterFadeDuration(duration)
        background.setExitFadeDuration(duration)
    }
    // StateListDrawable picks the first matching state and the empty state matches everything, so
    // the selected state must be added first.
    background.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
    background.addState(IntArray(0), ColorDrawable(0))
    view.background = background
    view.foreground = foreground
}

/**
 * True when the key was never stored, or when at least 300000 ms (5 minutes) have passed since the
 * stored time.
 */
fun canShowAgain(context: Context): Boolean {
    val preferences = AppPreferences.getInstance(context)
    val key = AppHelper.getAdPlacementId(10) + "_LastShownAt"
    val prefs = preferences.prefs
    return !prefs.contains(key) || System.currentTimeMillis() -
            prefs.getLong(AppHelper.getAdPlacementId(10) + "_LastShownAt", -5364666000000L) >= 300000L
}

/**
 * Action types other than these three attach no listener.
 */
fun attachListener(action: ItemAction, callback: F0_2, view: View) {
    when (action) {
        is ClickAction -> view.setOnClickListener(DelegatingClickListener(callback, action, 3, false))
        is LongClickAction -> view.setOnLongClickListener(LongClickListener(callback, action))
        is TouchAction -> view.setOnTouchListener(DropdownTouchListener(callback, action))
    }
}

/**
 * Adds a placeholder animator at index 0, so the caller's list is changed and the set lasts as
 * long as its longest child.
 */
fun playAllTogether(animatorSet: AnimatorSet, animators: ArrayList<Animator>) {
    var totalDuration = 0L
    val animatorsSize = animators.size
    for (i in 0..animatorsSize - 1) {
        val animator = animators[i]
        // The start delay counts too: 300 ms plus a 100 ms delay gives 400 ms. An empty list gives
        // 0.
        val duration = animator.duration + animator.startDelay
        totalDuration = maxOf(totalDuration, duration)
    }

    val timeHolder: Animator = ValueAnimator.ofInt(0, 0)
    timeHolder.duration = totalDuration

    animators.add(0, timeHolder)
    animatorSet.playTogether(animators)
}

fun wrapCredentialException(
    callingRequest: CredentialRequest,
    currentOrigin: String?,
    e: Exception
): Exception = when (e) {
    is CreatePublicKeyCredentialDomException -> CreatePublicKeyCredentialDomException(
        callingRequest, currentOrigin)
    is GetPublicKeyCredentialDomException -> GetPublicKeyCredentialDomException(
        callingRequest, currentOrigin)
    else -> {
        // Only the two public-key DOM exceptions are mapped; any other type throws instead of
        // returning.
        throw FrameworkClassParsingException() // Using internal exception for unforeseen sub-types.
    }
}

fun createRequestComponent(first: String, second: String): ComponentDefinition {
    val request = DispatchRequest(first, second)
    val builder = ComponentDefinition.builder(DispatchRequest::class.java)
    builder.type = 1
    builder.factory = ValueFactory(request, 24)
    return builder.build()
}

fun drinkDeleteFailureRef(time: DateTime, firstKey: String, secondKey: String): DatabaseReference {
    // Path: the named node, then the formatted time, then firstKey, then secondKey. This only
    // builds the reference; nothing is written.
    return c_2.G(FirebaseAuth.getInstance().getCurrentUser()).child("con-drnk-del-fail").child(DateKeys.dayKey(time))
        .child(firstKey).child(secondKey)
}

fun createContextRequestComponent(name: String, listener: ConsentFailureListener): ComponentDefinition {
    val builder = ComponentDefinition.builder(DispatchRequest::class.java)
    builder.type = 1
    // The container must supply a Context before this component can be created.
    builder.add(Dependency.required(Context::class.java))
    builder.factory = DispatchCallback(7, name, listener)
    return builder.build()
}

/**
 * Remaining share of the target in percent, rounded to the nearest 5 and capped at 200. Remaining
 * 1250 of 2000 gives 62.5, then 12.5 steps of 5, which rounds to 13, so the result is 65.
 */
fun getBalanceOfDay(remainingAmount: Long, dailyTarget: Long): Int {
    if (dailyTarget < 0)
        throw RuntimeException("calling getBalanceOfDay with wrong targetAmount")

    if (remainingAmount <= 0)
        return 0
    else
        return Math.min(200L, Math.round(
            remainingAmount.toDouble() / dailyTarget * 100.0 / 5.0) * 5)
                .coerceAtLeast(0L)
                .toInt()
}

/**
 * Width is the smaller of screen minus inset and the max width. With 1080, 96 and 900 the result
 * is 900.
 */
fun getMaxDialogWidth(activity: Activity): Int {
    val screenWidth = activity.resources.displayMetrics.widthPixels
    var horizontalInset: Int = 0

    // The themed inset is read first and the array is recycled even if the read throws.
    val attrs = activity.theme.obtainStyledAttributes(intArrayOf(2130968581))
    try {
        horizontalInset = attrs.getDimensionPixelSize(0, 0)
    }
    finally {
        attrs.recycle()
    }

    // A theme without the attribute yields 0, so the dimension resource is used instead.
    if (horizontalInset == 0) {
            horizontalInset = activity.resources.getDimensionPixelSize(2131165186)
    }

    val maxWidth = activity.resources.getDimensionPixelSize(2131165554)
    return minOf(screenWidth - horizontalInset, maxWidth)
}

/**
 * True unless the byte is a UTF-8 continuation byte (0x80..0xBF, signed -128..-65).
 */
fun Byte.isLeadByte(): Boolean {
    return this > -0x41
}

fun getRemainingAmountOfDay(
    drinkedToday: Long,
    dailyTarget: Long
): Long {
    // The target must be positive. Drinking past the target clamps the result at 0.
    if (dailyTarget <= 0)
        throw RuntimeException("calling getRemainingAmountOfDay with wrong data - dailyTarget was "
            + dailyTarget)

    return Math.max(0L, dailyTarget - drinkedToday)
}

/**
 * The share of dailyTarget that falls due by date, growing linearly from the third argument to the
 * fourth. Target 2000 with a window of 1000..5000 at date 2000 gives 2000 / (4000 / 1000), which
 * is 500, rounded up.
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

    // -99 on either bound, or a date not yet past the start, means nothing is due yet.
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

    // Nothing is due before the start or when either bound is -99. From the second bound on, the
    // full target is due.
    if (currentDate < startDate ||
        startDate == -99L ||
        nextReminderTime == -99L
    )
        return 0
    else if (currentDate >= nextReminderTime)
        return dailyTarget
    else {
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

        var rawValue = getCurrentExactTargetAmount(
            currentDate, dailyTarget, startDate, nextReminderTime).toDouble()

        if (dailyRestartMode)
            rawValue = Math.max(rawValue, remindedToday.toDouble())

        // Counts the interval steps reached. An exact multiple moves up one more step, so the next
        // target is always ahead of the current one. With interval 250, a value of 500 gives 750
        // and 600 also gives 750.
        var roundDown =  rawValue / normalIntervalAmount

        if (roundDown.rem(1.0) == 0.0) {
            ++roundDown
        }
        roundDown = Math.ceil(roundDown)

        // The result is clamped to between 0 and dailyTarget.
        return Math.max(
            Math.min(
                (roundDown * normalIntervalAmount).toLong(), dailyTarget), 0L)
    }
}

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

    // Target spread evenly over the span, times dropPerDay. 2000 over a span of 8000 with
    // dropPerDay 1000 gives 250.
    return (dailyTarget.toDouble() / (nextReminderTime - startDate)) * dropPerDay
}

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
    // Span scaled by target / dropPerDay. 2000 / 1000 with a span of 8000 gives 16000.
    return ((dailyTarget.toDouble()/dropPerDay) * (nextReminderTime - startDate)).toLong()
}

fun getSuccessLevelOfDay(balanceOfDay: Int): Int {
    if (balanceOfDay < 0 && balanceOfDay > 200)
        throw RuntimeException("call getSuccessLevelOfDay with wrong balance")

    // Bands: up to 60 gives 3, 61..90 gives 2, 130 and up gives 4, and everything between gives 1.
    // The checks must stay in this order.
    if (balanceOfDay <= 60)
        return 3
    else if (balanceOfDay <= 90)
        return 2
    else if (balanceOfDay >= 130)
        return 4
    else
        return 1
}

fun getSuccessColor(type: Int): Int {
    // Ordinals not listed fall through to the default colour.
    return when (DrinkTypes.ordinalOf(type)) {
        1 -> -11494
        2 -> -65463
        3 -> -16746753
        else -> -15734671
    }
}

fun getSuccessIconRes(type: Int): Int {
    // Ordinals not listed fall through to the default icon.
    return when (DrinkTypes.ordinalOf(type)) {
        0 -> 2131231752
        2 -> 2131231754
        3, 4 -> 2131231751
        else -> 2131231753
    }
}

fun remoteErrorMessage(e: RemoteException): String {
    return "A remote-invocation error occurs on the connection: " + e.toString()
}

fun unwrapKClass(type: TypeRef): KClass<*>? {
    return when (type) {
        is TypeRefWrapper ->  unwrapKClass(type.inner)
        else -> null
    }
}

fun walkParentsForHint(info: EditorInfo, connection: InputConnection?, view: TextView) {
    if (connection != null && info.hintText == null) {
        var parent: ViewParent? = view.parent
        while (parent is View) {
            parent = parent.parent
        }
    }
}
