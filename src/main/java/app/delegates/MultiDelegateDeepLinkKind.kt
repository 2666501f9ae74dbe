// Kind 15 of app.delegates.MultiDelegate: the drawer's team-up dynamic link (BaseDrawerActivity adds it as
// the completion listener of the dynamic-link read). Staged here, out of the build, until ui.BaseDrawerActivity
// compiles; then it goes back into MultiDelegate.kt (class header: OnCompleteListener<Any?>).
package app.delegates

import F2.IntakeCallback
import com.google.firebase.database.Query
import I6.DynamicLinkResult
import J6.DynamicLinkData
import com.zalrano.hydrocoach.ui.BaseDrawerActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.Timer
import app.reminder.AnalyticsLogger
import app.account.AccountInfo
import app.paywall.DeepLinkTimerTask
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

class MultiDelegate : OnCompleteListener<Any?> {
    // Selects which of the delegated behaviours this instance serves.
    val kind: Int
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Handles links whose first path segment is "team-up". The second segment is the other user's
     * id.
     */
    override fun onComplete(task: Task<Any?>) {
        if (!task.isSuccessful()) {
            Log.e(BaseDrawerActivity.TAG, "getDynamicLink:onFailure", task.getException())
            return
        }
        val result: DynamicLinkResult? = task.getResult() as DynamicLinkResult?
        if (result != null) {
            val linkData: DynamicLinkData? = result.linkData
            val data: Uri? = linkData?.url?.let { Uri.parse(it) }
            if (data != null) {
                val pathSegments: MutableList<String> = data.getPathSegments()
                if (pathSegments.size > 0) {
                    val pathSegment: String? = pathSegments.get(0)
                    if (!TextUtils.isEmpty(pathSegment) && pathSegment == "team-up") {
                        val str = if (pathSegments.size >= 2) pathSegments.get(1) else null
                        val baseDrawerActivity: BaseDrawerActivity =
                            target as BaseDrawerActivity
                        // A missing or empty id, or an id equal to the current user's, shows a
                        // toast and stops. A missing current user stops silently.
                        if (str == null || TextUtils.isEmpty(str)) {
                            Toast.makeText(
                                baseDrawerActivity,
                                2131953285,
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                        val currentUserId: String? = com.bumptech.glide.c_2.O()
                        if (TextUtils.isEmpty(currentUserId)) {
                            return
                        }
                        if (str == currentUserId) {
                            Toast.makeText(
                                baseDrawerActivity,
                                2131953287,
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                        // The old listener is removed first so only one value listener stays
                        // attached to the activity's store.
                        val oldStore: Query? = baseDrawerActivity.intakeStore
                        if (oldStore != null) {
                            val oldCallback: IntakeCallback? = baseDrawerActivity.intakeCallback
                            if (oldCallback != null) {
                                oldStore.removeEventListener(oldCallback)
                            }
                        }
                        // Listens at pub/frnds/<current user>/<linked id>.
                        val intakeStore: Query =
                            AccountInfo.getRootRef().child("pub").child("frnds").child(
                                com.bumptech.glide.c_2.O()
                            ).child(str)
                        baseDrawerActivity.intakeStore = intakeStore
                        val intakeCallback = IntakeCallback(this, str, currentUserId, 8)
                        baseDrawerActivity.intakeCallback = intakeCallback
                        intakeStore.addValueEventListener(intakeCallback)
                        if (AnalyticsLogger.useTimers()) {
                            // Any pending timer is cancelled first, so at most one delayed task
                            // runs, 500 ms after the link is handled.
                            val timer: Timer? = baseDrawerActivity.timer
                            timer?.cancel()
                            val newTimer = Timer()
                            baseDrawerActivity.timer = newTimer
                            newTimer.schedule(
                                DeepLinkTimerTask(this, str),
                                500L
                            )
                        }
                    }
                }
            }
        }
    }
}
