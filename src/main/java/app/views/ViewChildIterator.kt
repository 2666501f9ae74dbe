/*
 * Walks a ViewGroup's direct children by index, reading childCount afresh on every hasNext.
 */
package app.views

import android.view.View
import android.view.ViewGroup

class ViewChildIterator(private val parent: ViewGroup) : MutableIterator<View> {
    private var index = 0

    override fun hasNext(): Boolean {
        return index < parent.childCount
    }

    override fun next(): View {
        return parent.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        // Stepping the index back means the next call returns the child that slid into the removed
        // slot.
        parent.removeViewAt(--index)
    }
}
