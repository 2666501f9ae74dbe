/*
 * One-method callback that is invoked when asynchronous work finishes, with no result passed.
 */
package app.notification;

/**
 * Told once when a background update is done (the widget providers hand one to
 * periphery.WidgetUpdater.execute to finish their goAsync broadcast).
 */
public interface TaskFinisher {
    void onComplete();
}
