package app.dispatch3

import android.app.job.JobParameters
import android.util.SparseArray
import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncJobService
import app.bratevel.SyncResultCallback

/**
 * The app's kinds of the shrinker-merged dispatcher: kind 24 a tag store (a sparse array) of the
 * achievements list; with a PartnerConnectionActualDataSyncJobService as target, the partner sync's
 * end report finishes the job. The library kinds stand in TaskDispatcherLibraryKinds.kt.
 */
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
        // Kind 24 holds a sparse array, and every other kind a string-keyed map that keeps
        // insertion order (kind 11's state cell: TaskDispatcherLibraryKinds.kt).
        target = when (kind)
        {
            24 -> SparseArray<Any>()
            else -> LinkedHashMap<String, Any?>()
        }
    }

    override fun onResultsReady(job: Any?, first: ArrayList<*>, second: ArrayList<*>)
    {
        val parameters = job as JobParameters
        (target as PartnerConnectionActualDataSyncJobService).jobFinished(parameters, false)
    }

}
