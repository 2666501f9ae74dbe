/*
 * Acts as both a Firebase child-event listener and a task-completion listener, and what it does
 * depends on the pair given at construction: kind picks the branch, and target is the object that
 * branch casts to. Kind 6 keeps a DiaryDayFragment's nursing value in step with database child
 * changes and removals. onComplete drives a DeleteDataActivity after an account-deletion task, and
 * showToast works on a FriendDetailActivity. The casts are unchecked, so a target of another type
 * throws ClassCastException when its branch runs.
 */
package app.dispatch2

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ChildEventListener
import android.util.Log
import app.diary.DiaryDayFragment
import app.realtime.parse.RealtimeEntityReader
import com.google.android.material.snackbar.Snackbar
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseNetworkException
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import logging.ErrorLogger

class Dispatcher2 : ChildEventListener, OnCompleteListener<Void> {

    /**
     * Only the value 6 changes child-event handling; onComplete and showToast ignore it.
     */
    @JvmField
    val kind: Int

    /**
     * Held as Any and cast by each branch, so it must match the screen that both kind and the
     * called method expect.
     */
    @JvmField
    var target: Any? = null

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: Dispatcher2? = null
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun onChildMoved(snapshot: DataSnapshot, key: String?) {
    }

    private fun onKeyedSnapshotIgnored(snapshot: DataSnapshot, key: String?) {
    }

    private fun onKeyedSnapshotSkipped(snapshot: DataSnapshot, key: String?) {
    }

    private fun onKeyedSnapshotDropped(snapshot: DataSnapshot, key: String?) {
    }

    private fun onErrorIgnored(error: DatabaseError) {
    }

    private fun onSnapshotDiscarded(snapshot: DataSnapshot) {
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
        if (kind == 6) {
            // A removal clears the nursing value but leaves nursingLoaded as it is, so a later
            // change takes the already-loaded path.
            val screen = target as DiaryDayFragment
            screen.nursing = null
            screen.getCurrentPageFragment()
        }
    }

    private fun onSnapshotDropped(snapshot: DataSnapshot) {
    }

    private fun onSnapshotSkipped(snapshot: DataSnapshot) {
    }

    private fun onSnapshotIgnored(snapshot: DataSnapshot) {
    }

    override fun onCancelled(error: DatabaseError) {
        when (kind) {
            6 -> {
            }

            else -> {
            }
        }
    }

    override fun onComplete(task: Task<Void>) {
        // A failure never reaches the RevenueCat logout. A network error shows its own string
        // resource and skips logging, while any other exception is logged before showError(null).
        if (!task.isSuccessful) {
            val exception = task.exception
            val activity = target as DeleteDataActivity
            if (exception != null && exception is FirebaseNetworkException) {
                val message = activity.getString(2131952320)
                activity.showError(message)
                return
            }
            if (exception != null) {
                ErrorLogger.logException(exception)
                Log.e(DeleteDataActivity.TAG, "error deleting account", exception)
            }
            activity.showError(null)
            return
        }
        // The account and its data are gone either way, so the main screen opens once RevenueCat
        // has answered.
        val activity = target as DeleteDataActivity
        val onLoggedOut = object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) = activity.openMainActivity()

            override fun onError(error: PurchasesError) = activity.openMainActivity()
        }
        Purchases.sharedInstance.logOut(onLoggedOut)
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        when (kind) {
            6 -> {
                val entity = RealtimeEntityReader.readNursing(snapshot)
                val screen = target as DiaryDayFragment
                screen.nursing = entity
                // The first change after loading cancels the pending timeout timer, if there is
                // one, and refreshes the page once; later changes only call
                // getCurrentPageFragment.
                if (!screen.nursingLoaded) {
                    screen.timeoutTimer?.cancel()
                    screen.nursingLoaded = true
                    screen.refreshCurrentPage()
                } else {
                    screen.getCurrentPageFragment()
                }
            }
        }
    }

    private fun onSnapshotUnused(snapshot: DataSnapshot) {
    }

    fun showToast() {
        val activity = target as FriendDetailActivity
        val view = activity.rootView
        // A duration of 0 is Snackbar.LENGTH_LONG; the text comes from a string resource and
        // attaches to the activity's root view.
        Snackbar.make(view, 2131952321, 0).show()
    }

    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
    }
}
