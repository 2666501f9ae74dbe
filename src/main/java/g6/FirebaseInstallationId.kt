/*
 * Pairs a nullable installation id with a nullable token, compared by value.
 */
package g6

data class FirebaseInstallationId(val fid: String?, val authToken: String?)
