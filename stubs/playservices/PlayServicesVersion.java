// Stand-in for Google Play services availability (GoogleApiAvailability, minified in the app as
// playservices.*): the Play services version the app needs.
package playservices;

public final class PlayServicesVersion {
    /** GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE of the client libraries. */
    public static final int REQUIRED = 12451000;

    private PlayServicesVersion() {
    }
}
