package app.ads;

/**
 * Adds nothing to the SDK's AdLoadCallback; it only supplies the type load accepts.
 */
public abstract class AdLoadCallback extends com.google.android.gms.ads.AdLoadCallback {}
