/*
 * Supplies an Executor from a container: each instance's kind picks which W5 class keys the n_2
 * lookup, and the Executor found is passed through H_2.e before it is returned. The four companion
 * instances fix kinds 0 to 3.
 */
package app.executor2

import A7.f_2
import a6.d_2
import a6.n_2
import java.util.concurrent.Executor
import o8.H_2

class ExecutorProvider(private val kind: Int) : d_2 {

    override fun i(container: f_2): Any {
        return when (kind) {
            0 -> {
                val v = container.f(n_2(W5.a_2::class.java, Executor::class.java)) as Executor
                H_2.e(v)
            }

            1 -> {
                val v = container.f(n_2(W5.c_2::class.java, Executor::class.java)) as Executor
                H_2.e(v)
            }

            2 -> {
                val v = container.f(n_2(W5.b_2::class.java, Executor::class.java)) as Executor
                H_2.e(v)
            }

            else -> {
                val v = container.f(n_2(W5.d_2::class.java, Executor::class.java)) as Executor
                H_2.e(v)
            }
        }
    }

    companion object {
        @JvmField
        val BLOCKING = ExecutorProvider(0)
        @JvmField
        val LITE = ExecutorProvider(1)
        @JvmField
        val BACKGROUND = ExecutorProvider(2)
        @JvmField
        val UI = ExecutorProvider(3)
    }
}
