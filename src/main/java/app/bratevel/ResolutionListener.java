package app.bratevel;

/**
 * Told whether a partner connector needs a resolution (PartnerConnector.needsResolution); the
 * partner sync's SyncCompleteListener takes the answer as onPartnerReady.
 */
public interface ResolutionListener {
}
