/*
 * Callback handed a result object and two lists when results are ready.
 */
package app.bratevel;

import java.util.ArrayList;

public interface SyncResultCallback {
    public void onResultsReady(Object obj, ArrayList deadline, ArrayList deadlinePlus);
}
