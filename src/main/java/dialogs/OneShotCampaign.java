package dialogs;

/**
 * Marks the drink editor (CupActivity) as a host of the app's dialogs; nothing is called through
 * this type.
 */
public interface OneShotCampaign {
}
