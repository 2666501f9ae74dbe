/*
 * Routes dialog creation through H0. onCreateDialog ignores its saved state and returns whatever
 * H0 builds, and the default H0 asks DialogFragment for its standard dialog with a null bundle.
 */
package base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment base of the app's dialogs: a subclass builds its dialog in H0(), which
 * onCreateDialog returns.
 */
public class BaseDialogFragment extends DialogFragment {
    /** Builds this fragment's dialog; by default the plain DialogFragment dialog. */
    public Dialog H0() {
        return super.onCreateDialog(null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return H0();
    }
}
