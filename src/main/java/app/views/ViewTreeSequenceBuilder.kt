/*
 * Yields a root view followed by all its descendants in depth-first pre-order; a root that is not
 * a ViewGroup yields only itself.
 */
package app.views

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

class ViewTreeSequenceBuilder(private val root: View) {

    suspend fun SequenceScope<View>.build() {
        yield(root)
        if (root is ViewGroup) {
            yieldAll(ViewTreeIterator(ViewChildIterator(root)))
        }
    }
}
