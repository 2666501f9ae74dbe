/*
 * Handles task completions and one consent action through a single listener, with the
 * constructor's kind choosing what onComplete does to target. A finished task can refresh a team
 * fragment, re-register an analytics logger's auth-state listener, record a remote config fetch
 * result, or close a friend detail screen. The object passed as target must have the type that
 * kind expects, or the casts throw ClassCastException.
 */
package app.credentials.playservices

import android.util.Log
import app.ads2.ConsentAction
import app.dispatch2.Dispatcher2
import app.reminder.AnalyticsLogger
import app.team.TeamFragment
import com.zalrano.hydrocoach.ui.MainActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import consent.ConsentCallback
import app.bridge.TaggedDelegate
import remoteconfig.RemoteConfigDefaults

/**
 * Shared listener implementation; [kind] selects what each callback does with [target].
 */
class CallbackAdapter<T>(private val target: Any?, private val kind: Int) :
    OnCompleteListener<T>,
    ConsentAction {

    /**
     * Ignores kind; target must be a ConsentCallback whose activity is a MainActivity, or the
     * casts throw.
     */
    override fun perform() {
        val consentCallback = target as ConsentCallback
        val tag = MainActivity.TAG
        (consentCallback.activity as MainActivity).initAds()
    }

    override fun onComplete(task: Task<T>) {
        when (kind) {
            // The no-team state is shown after either outcome; a failed task only adds a showError
            // call before it.
            20 -> {
                val isSuccess = task.isSuccessful
                val fragment = target as TaggedDelegate
                if (!isSuccess) {
                    TeamFragment.showError(fragment.delegate as TeamFragment)
                }
                (fragment.delegate as TeamFragment).showNoTeamState()
            }

            // The listener is removed from the previously stored instance before being added to
            // the current one, so it stays attached once; a null stored instance skips removal.
            16 -> {
                val logger = target as AnalyticsLogger
                val listener = logger.firebaseAuth
                listener?.removeAuthStateListener(logger)
                val instance = FirebaseAuth.getInstance()
                logger.firebaseAuth = instance
                instance.addAuthStateListener(logger)
            }

            // remoteEnabled mirrors the task's success and remoteFetched is cleared on every
            // completion; the final get result is discarded.
            15 -> {
                val config = target as RemoteConfigDefaults
                config.remoteEnabled.set(task.isSuccessful)
                config.remoteFetched.set(false)
                config.remoteEnabled.get()
            }

            else -> {
                // Any kind other than 20, 16 or 15 lands here, so target must be a Dispatcher2.
                val isSuccess = task.isSuccessful
                val dispatcher2 = target as Dispatcher2
                if (isSuccess) {
                    (dispatcher2.target as FriendDetailActivity).finish()
                } else {
                    dispatcher2.showToast()
                }
            }
        }
    }
}
