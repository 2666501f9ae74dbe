package listeners;

/**
 * The host of the cup-theme pages (CupsActivity): CupSelectionFragment requires its activity to be
 * one, so a page is only shown inside the theme chooser.
 */
public interface CupsCallback {
}
