package app.ads;

import adloading.BaseAdLoadCallback;

/**
 * Adds nothing to BaseAdLoadCallback; it only supplies the type load accepts.
 */
public abstract class AdLoadCallback extends BaseAdLoadCallback {}
