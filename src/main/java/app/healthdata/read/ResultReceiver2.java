/*
 * Binder interface for a receiver that accepts result bundles through onResult.
 */
package app.healthdata.read;

import android.os.Bundle;
import android.os.IInterface;

public interface ResultReceiver2 extends IInterface {

    void onResult( Bundle result);
}
