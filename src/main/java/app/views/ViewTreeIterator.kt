/*
 * Walks a view tree depth-first in pre-order, keeping a stack of parent-level iterators instead of
 * recursing.
 */
package app.views

import android.view.View
import android.view.ViewGroup

class ViewTreeIterator(
    private var current: Iterator<View>
) : Iterator<View> {

    private val pending = ArrayList<Iterator<View>>()

    /**
     * current is only exhausted at the very end, because next climbs out of finished levels right
     * after each leaf.
     */
    override fun hasNext(): Boolean {
        return current.hasNext()
    }

    override fun next(): View {
        val view = current.next()

        val group = view as? ViewGroup
        val next = group?.let { ViewChildIterator(it) }

        // Empty groups are treated as leaves; otherwise the parent level is stacked so it resumes
        // after the subtree, e.g. children A(B(C)), D yield A, B, C, D.
        if (next != null && next.hasNext()) {
            pending.add(current)
            current = next
        } else {
            // Climb back up to the nearest parent level that still has children left.
            while (!current.hasNext() && pending.isNotEmpty()) {
                current = pending.last()
                pending.removeAt(pending.lastIndex)
            }
        }

        return view
    }
}
