package app.snackbar;

/**
 * Keeps a final reference to one snackbar, set at construction.
 */
public final class SnackbarHolder {
    public final BaseSnackbar snackbar;

    public SnackbarHolder(BaseSnackbar bottomBar) {
        this.snackbar = bottomBar;
    }
}
