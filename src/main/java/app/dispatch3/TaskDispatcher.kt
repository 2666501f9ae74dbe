/*
 * Pairs an integer kind with a target object and, as a SyncResultCallback, finishes a job when
 * results arrive; the kind-only constructor instead creates an empty container as the target.
 */
package app.dispatch3

import android.app.job.JobParameters
import android.util.SparseArray
import app.bratevel.SyncResultCallback
import android.app.job.JobService

class TaskDispatcher : SyncResultCallback
{
    @JvmField
    val kind: Int
    @JvmField
    var target: Any? = null

    constructor(target: Any?, kind: Int)
    {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int)
    {
        this.kind = kind
        // Kind 24 gets a SparseArray; every other kind gets a LinkedHashMap, which keeps insertion
        // order.
        target = when (kind)
        {
            24 -> SparseArray<Any>()
            else -> LinkedHashMap<String, Any?>()
        }
    }

    override fun onResultsReady(job: Any?, first: ArrayList<*>, second: ArrayList<*>)
    {
        // Both result lists are ignored, and passing false to jobFinished asks for no reschedule.
        val parameters = job as JobParameters
        (target as JobService).jobFinished(parameters, false)  // kind 2: PartnerConnectionActualDataSyncJobService
    }
}
