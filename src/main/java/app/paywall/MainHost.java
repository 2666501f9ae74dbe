package app.paywall;

/**
 * The activity that hosts the main sections (MainActivity): the section fragments and dialogs
 * keep their host under this type.
 */
public interface MainHost {
}
