// Library internals merged into AppUtils by the shrinker (androidx PermissionChecker, kotlinx.coroutines
// undispatched start, Material selection background, recyclerview item actions, androidx.credentials
// DOM exception mapping, Firebase component registrations, KClass unwrapping of type references); nothing in the app
// calls them except AppHelper's copy of the credentials exception mapping.
@file:JvmMultifileClass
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
import com.bumptech.glide.UserAndUiHelpers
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
 * This value differs from PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1), so callers can tell
 * an app-op refusal from a plain permission denial.
 */
private const val PERMISSION_DENIED_APP_OP = -2

/**
 * Returns PERMISSION_DENIED when the permission itself is denied, PERMISSION_DENIED_APP_OP when
 * the app op is not allowed, and PERMISSION_GRANTED otherwise.
 */
fun checkAppOpPermission(context: Context, permission: String): Int {
    // The permission check below uses this process's own pid and uid, not a caller's.
    val mPid = android.os.Process.myPid()
    val mUid = android.os.Process.myUid()
    var pkgName: String? = context.packageName
    // A plain permission denial returns before any app op is looked up.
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
    // The Q-and-later path with checkOpNoThrow runs only when pkgName is the context's own
    // package. A package taken from getPackagesForUid goes to noteProxyOpNoThrow instead.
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
                // As in the first check, a missing AppOpsManager gives MODE_IGNORED, which ends as
                // PERMISSION_DENIED_APP_OP.
                curMode = manager?.checkOpNoThrow(op, mUid, callingPkg) ?: AppOpsManager.MODE_IGNORED
            }
            // A first check that is not MODE_ALLOWED is returned without the second check for the
            // app's own package.
            curMode
        } else {
            // Unlike checkOpNoThrow, noteProxyOpNoThrow also records the access.
            context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, pkgName)
        }
    } else {
        context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, pkgName)
    }

    // Every mode but MODE_ALLOWED maps to the app-op denial, including MODE_IGNORED, MODE_ERRORED
    // and MODE_DEFAULT.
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
        // The block receives the receiver first and the coroutine second, in Function2's invoke
        // order.
        block.invoke(receiver, coroutine)
    } catch (e: DispatchException) {
        val cause = e.cause
        // The failure is reported to the coroutine before the cause is thrown, so the coroutine
        // sees it even though the caller gets the exception.
        coroutine.reportFailure(Failure(false, cause))
        throw cause
    } catch (e: Throwable) {
        // Other throwables are not thrown here; they become the value the coroutine tries to
        // complete with.
        Failure(false, e)
    }
    val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
    // If the block suspended, the coroutine completes later and the caller gets
    // COROUTINE_SUSPENDED.
    if (result !== suspended) {
        // When makeCompletingOnce returns PENDING, the code falls through and returns
        // COROUTINE_SUSPENDED, just as it does for a suspended block.
        val state = coroutine.makeCompletingOnce(result)
        if (state !== Results.PENDING) {
            // release runs only once the state is final, and before any result is thrown or
            // returned.
            coroutine.release()
            if (state is Failure) {
                if (!aggregateExceptions) {
                    val cause = state.cause
                    // A timeout raised by this same coroutine gives back the block's own outcome
                    // instead of the timeout, unless exceptions are aggregated.
                    if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                        // A block that failed has its own exception thrown. A block that returned
                        // a value has that value returned, even though the coroutine's state holds
                        // the timeout.
                        if (result is Failure) {
                            throw result.cause
                        }
                        return result
                    }
                }
                // Otherwise the final state's cause is thrown, whether it came from the block or
                // from elsewhere.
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
        // getDimensionPixelSize turns each dimension into whole pixels, and these pixel sizes are
        // used for the corner radius and the insets.
        val cornerRadius = context.resources.getDimensionPixelSize(2131165526)
        val insetVertical = context.resources.getDimensionPixelSize(2131165525)
        val insetHorizontal = context.resources.getDimensionPixelSize(2131165524)
        val shape = GradientDrawable()
        shape.setColor(color)
        val radius = cornerRadius.toFloat()
        shape.setCornerRadius(radius)
        // The horizontal inset goes on the left and right sides, and the vertical inset goes on
        // the top and bottom.
        selectedDrawable = InsetDrawable(shape, insetHorizontal, insetVertical, insetHorizontal, insetVertical)
        // The mask uses the same insets and radius, so the ripple stays inside the selected shape.
        val mask = GradientDrawable()
        // A ripple mask's colour is not drawn; only its shape bounds the ripple.
        mask.setColor(-16777216)
        mask.setCornerRadius(radius)
        val insetMask = InsetDrawable(mask, insetHorizontal, insetVertical, insetHorizontal, insetVertical)
        val value = TypedValue()
        // If the theme does not resolve the attribute, the ripple colour is 0.
        val rippleColor = if (context.theme.resolveAttribute(2130968827, value, true)) value.data else 0
        // A single empty state set matches every state, so the ripple uses one colour throughout.
        val rippleColors = ColorStateList(arrayOf(IntArray(0)), intArrayOf(rippleColor))
        foreground = RippleDrawable(rippleColors, null, insetMask)
    }
    val background = StateListDrawable()
    // Fades are applied only when animating; otherwise state changes switch at once.
    if (animate) {
        // Enter and exit use the same platform short duration, so fading in and fading out take
        // equal time.
        val duration = context.resources.getInteger(android.R.integer.config_shortAnimTime)
        background.setEnterFadeDuration(duration)
        background.setExitFadeDuration(duration)
    }
    // StateListDrawable picks the first matching state and the empty state matches everything, so
    // the selected state must be added first.
    background.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
    // The fallback state gets colour 0, which draws nothing when the view is not selected.
    background.addState(IntArray(0), ColorDrawable(0))
    view.background = background
    view.foreground = foreground
}

/**
 * Action types other than these three attach no listener.
 */
fun attachListener(action: ItemAction, callback: F0_2, view: View) {
    // when tests the types in order, so an action that is more than one of these types gets only
    // the first match.
    when (action) {
        is ClickAction -> view.setOnClickListener(DelegatingClickListener(callback, action, 3, false))
        is LongClickAction -> view.setOnLongClickListener(LongClickListener(callback, action))
        is TouchAction -> view.setOnTouchListener(DropdownTouchListener(callback, action))
    }
}

/**
 * On a match, the result is a new exception of the same DOM type built from callingRequest and
 * currentOrigin, not e itself.
 */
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

/**
 * The DispatchRequest is built right away from the two strings, and the factory wraps that one
 * instance.
 */
fun createRequestComponent(first: String, second: String): ComponentDefinition {
    val request = DispatchRequest(first, second)
    val builder = ComponentDefinition.builder(DispatchRequest::class.java)
    builder.type = 1
    builder.factory = ValueFactory(request, 24)
    return builder.build()
}

/**
 * Unlike the function above, no DispatchRequest is built up front; the factory receives the name
 * and the listener instead.
 */
fun createContextRequestComponent(name: String, listener: ConsentFailureListener): ComponentDefinition {
    val builder = ComponentDefinition.builder(DispatchRequest::class.java)
    builder.type = 1
    // The container must supply a Context before this component can be created.
    builder.add(Dependency.required(Context::class.java))
    builder.factory = DispatchCallback(7, name, listener)
    return builder.build()
}

fun unwrapKClass(type: TypeRef): KClass<*>? {
    return when (type) {
        is TypeRefWrapper ->  unwrapKClass(type.inner)
        else -> null
    }
}
