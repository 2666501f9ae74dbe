/*
 * Builds a Google ID token credential option from a server client ID, passing DrawerFragment the
 * type string, two bundles made from that ID and fixed settings.
 */
package signin.googleid

import app.handlers.ProfileStore
import credentials.DrawerFragment

class GoogleIdOption(val serverClientId: String) : DrawerFragment(
    "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    ProfileStore.createBundle(serverClientId), ProfileStore.createBundle(serverClientId),
    true, emptySet(), 500
) {
    val filterByAuthorized = true

    init {
        // An empty ID throws IllegalArgumentException.
        require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }
    }
}
