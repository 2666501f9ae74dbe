/*
 * Failure callback for a Play services Task that logs the exception as a warning, using name as
 * the log tag and languages as the message.
 */
package app.dispatch;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class LogFailureListener implements OnFailureListener {
    public final String name;
    public final String languages;
    public LogFailureListener(String name, String languages) {
        this.name = name;
        this.languages = languages;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w(name, languages, e);
    }
}
