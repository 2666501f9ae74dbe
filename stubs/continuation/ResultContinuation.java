// Stand-in for Firebase Remote Config (config service, not to be had here; the tree names its pieces configprovider.*,
// configstore.*, remoteconfig.ConfigSync): no server, so only the defaults it is given are served.
package continuation;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import remoteconfig.ConfigSync;

import java.util.List;

/**
 * Stand-in for Remote Config's ensureInitialized continuation (kind 5, its only use): once the
 * activated and defaults snapshots are loaded, tells whether any config is available.
 */
public class ResultContinuation implements Continuation<List<Task<?>>, Task<Boolean>> {
    private final ConfigSync sync;
    private final Task<?> first;
    private final Task<?> second;
    private final int kind;

    public ResultContinuation(ConfigSync sync, Task<?> first, Task<?> second, int kind) {
        this.sync = sync;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public Task<Boolean> then(Task<List<Task<?>>> task) {
        boolean available = (first.isSuccessful() && first.getResult() != null)
                || (second.isSuccessful() && second.getResult() != null);
        return Tasks.forResult(available);
    }
}
