/*
 * Dispatches editor actions by mode. Mode 0 confirms a FactorChooserDialog and mode 1 a
 * NumberInputDialogFragment when Done is pressed. Any other mode treats Enter or Done as
 * completion for a CompletionListener.
 */
package app.intake.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.numberinput.NumberInputDialogFragment;
import widget.CompletionListener;

/**
 * Handles the editor action of an EditText.
 */
public final class EditorActionAdapter implements TextView.OnEditorActionListener {
    public final Object target;
    public final int mode;

    public EditorActionAdapter(final Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(final android.widget.TextView textView, final int i, final KeyEvent keyEvent){
        switch (mode) {
            case 0: {
                FactorChooserDialog target = (FactorChooserDialog) this.target;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    target.confirmInput();
                } else {
                    target.getClass();
                }
                // Returns false, so the event is left to the platform's default Done handling
                // after confirmInput.
                return false;
            }
            case 1: {
                NumberInputDialogFragment target = (NumberInputDialogFragment) this.target;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    target.confirmInput();
                } else {
                    target.getClass();
                }
                return false;
            }
            default: {
                CompletionListener target = (CompletionListener) this.target;
                boolean handled = false;
                // A hardware Enter key sends both a down and an up event. Both are consumed, but
                // completion fires only on up, so one press completes once.
                if (keyEvent != null &&
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        target.onComplete2();
                    }
                    handled = true;
                } else if (i == EditorInfo.IME_ACTION_DONE) {
                    target.onComplete2();
                    handled = true;
                }
                return handled;
            }
        }
    }
}
