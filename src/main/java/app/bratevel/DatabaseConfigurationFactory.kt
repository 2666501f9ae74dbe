/*
 * Builds a T0.h_2 from the application context, the configuration's name and callback, and two
 * true flags, and refuses to build one without a usable name.
 */
package app.bratevel

import android.content.Context

class DatabaseConfigurationFactory(private val appContext: Context) : S0.d_2 {

    override fun p(configuration: S0.c_2): S0.e_2 {
        val callback = configuration.e as S0.b_2
        val dbName = configuration.d as String?

        if (dbName == null || dbName.isEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }

        return T0.h_2(appContext, dbName, callback, true, true)
    }
}
