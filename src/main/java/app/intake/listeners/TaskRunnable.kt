package app.intake.listeners

import android.view.View
import android.widget.FrameLayout
import app.dashboard.DashboardFragment
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.ui.intake.IntakeActivity

// Runnable that runs one of the app's small tasks, selected by kind: 0 logs a drink from the intake
// screen after the day-total read timed out (DelayedTask), 3 places the dashboard banner.
// The other kinds, copies of library internals, are in TaskRunnableLibraryKinds.
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // The kind decides how target and payload are cast, so a mismatched pair fails with
        // ClassCastException when run, not when constructed.
        when (kind) {
            0 -> {
                val activity = (target as DelayedTask).context as IntakeActivity
                IntakeActivity.logDrink(activity, payload as DrinkEntry, 0L)
            }
            3 -> {
                val frag = (target as BannerLoadListener).target as DashboardFragment
                val lp = frag.scrollView.getLayoutParams() as FrameLayout.LayoutParams
                val view = payload as View
                // The view must already be measured, since its measured height becomes the scroll
                // view's bottom margin.
                lp.bottomMargin = view.getMeasuredHeight()
                frag.scrollView.setLayoutParams(lp)
                view.setBackgroundColor(-14671839)
                // Relayout is requested on the container after the scroll view's params change.
                frag.container.requestLayout()
            }
        }
    }
}
