/*
 * Supplies one of four executors from a component container. Each ExecutorFactory holds a kind
 * code, and create looks up the Executor qualified by the matching dispatcher class, casts it and
 * wraps it with Results.of. The companion provides one shared instance per kind, so callers pick
 * FIRST to FOURTH instead of passing raw codes.
 */
package app.util2

import components.Qualified
import components.ComponentRegistrar
import app.invalidation.ToolbarViews
import dispatchers.BlockingDispatcher
import dispatchers.LightweightDispatcher
import dispatchers.BackgroundDispatcher
import dispatchers.UiDispatcher
import coroutines.Results
import java.util.concurrent.Executor

class ExecutorFactory(@JvmField val kind: Int) :
        ComponentRegistrar {
    override fun create(container: ToolbarViews): Any {
        when(kind){
            FIRST_EXEC ->
                return Results.of(container.get(Qualified(BlockingDispatcher::class.java, Executor::class.java)) as Executor)
            SECOND_EXEC -> {
                return Results.of(container.get(Qualified(LightweightDispatcher::class.java, Executor::class.java)) as Executor)
            }
            THIRD_EXEC -> {
                return Results.of(container.get(Qualified(BackgroundDispatcher::class.java, Executor::class.java)) as Executor)
            }
            else -> {
                // Kind 3 and any unknown kind fall through to the UiDispatcher executor.
                return Results.of(container.get(Qualified(UiDispatcher::class.java, Executor::class.java)) as Executor)
            }
        }
    }

    companion object {

        /**
         * These are the kind codes that create matches. FOURTH_EXEC has no branch of its own and
         * reaches the else case.
         */
        private val FIRST_EXEC = 0

        private val SECOND_EXEC = 1

        private val THIRD_EXEC = 2

        private val FOURTH_EXEC = 3

        @JvmField
        val FIRST = ExecutorFactory(FIRST_EXEC)

        @JvmField
        val SECOND = ExecutorFactory(SECOND_EXEC)

        @JvmField
        val THIRD = ExecutorFactory(THIRD_EXEC)

        @JvmField
        val FOURTH = ExecutorFactory(FOURTH_EXEC)
    }
}
