/*
 * Connects a registered result callback to a lifecycle owner. On start it records the contract and
 * callback in the registry's callback map under the key, then hands the callback any result that
 * arrived while it was not registered. On stop it removes that entry, and on destroy it asks the
 * registry to release the key.
 */
package lifecycle;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.IntentAndWeightHelpers;

import contract.ActivityResultContract;

import java.util.LinkedHashMap;

public final class ResultLifecycleObserver implements LifecycleEventObserver {
    public final String key;
    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;
    public final OneShotSaleBinding registry;

    public ResultLifecycleObserver(OneShotSaleBinding registry, String str, ActivityResultCallback activityResultCallback, ActivityResultContract activityResultContract) {
        this.registry = registry;
        this.key = str;
        this.callback = activityResultCallback;
        this.contract = activityResultContract;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle.Event startEvent = Lifecycle.Event.ON_START;
        OneShotSaleBinding reg = this.registry;
        String str = this.key;
        if (startEvent == event) {
            // The entry is keyed by the same string, so each start replaces the entry left by an
            // earlier start.
            reg.callbacks.put(str, new CallbackEntry(this.contract, this.callback));
            LinkedHashMap linkedHashMap = reg.pendingResults;
            // A result held in pendingResults goes to the callback as it is, without parsing, and
            // it is removed first so it is delivered only once.
            if (linkedHashMap.containsKey(str)) {
                Object obj = linkedHashMap.get(str);
                linkedHashMap.remove(str);
                this.callback.onActivityResult(obj);
            }
            Bundle bundle = reg.savedState;
            // A raw result kept in the saved-state bundle is parsed with the contract from its
            // result code and data before delivery. Its bundle entry is removed so a later start
            // does not deliver it again.
            ActivityResult activityResult = (ActivityResult) IntentAndWeightHelpers.getActivityResult(bundle, str);
            if (activityResult != null) {
                bundle.remove(str);
                this.callback.onActivityResult(this.contract.parseResult(activityResult.resultCode, activityResult.data));
                return;
            }
            return;
        }
        if (Lifecycle.Event.ON_STOP == event) {
            reg.callbacks.remove(str);
            return;
        }
        if (Lifecycle.Event.ON_DESTROY == event) {
            reg.release(str);
        }
    }
}
