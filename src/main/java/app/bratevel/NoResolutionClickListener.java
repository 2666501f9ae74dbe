package app.bratevel;

/**
 * The settings screen's side of a partner's dialogs (no resolution, permission expired): the
 * dialog handlers (DialogClickListener, app.prefs.PrefCancelListener, SettingsChoiceListener)
 * read the connections fragment back from it.
 */
public interface NoResolutionClickListener {
}
