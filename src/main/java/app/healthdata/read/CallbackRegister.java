/*
 * Binder interface through which a ResultReceiver2 callback is handed to the other side.
 */
package app.healthdata.read;

import android.os.IInterface;
import android.os.RemoteException;

public interface CallbackRegister extends IInterface {

    void setCallback( ResultReceiver2 arg) throws RemoteException;
}
