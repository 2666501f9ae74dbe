package app.prefs;

import org.joda.time.base.BaseDateTime;

import app.alert.AlertParams;
import app.diary.ItemActionListener;
import app.dialog.AlertDialogBuilder;
import app.intake.listeners.DismissDialogListener;
import app.numberinput.IntervalPickerDialogFragment;

import com.zalrano.hydrocoach.R;

/**
 * Interval picker whose dismissDialog asks for confirmation before deleting the picked range. The
 * listener's owner must be a DataPrefFragment, or the cast throws.
 */
public class ConfirmDialogFragment extends IntervalPickerDialogFragment {
    public ItemActionListener listener = null;

    @Override
    public final String getTitleText() {
        return getString(R.string.deleteDiaryItemTitle);
    }

    @Override
    public final String getNegativeButtonText() {
        return getString(R.string.cancel).toUpperCase();
    }

    @Override
    public final void dismissDialog() {
        ItemActionListener actionListener = this.listener;
        // With no listener set, dismissing does nothing.
        if (actionListener != null) {
            BaseDateTime start = this.startTime;
            BaseDateTime end = this.endTime;
            DataPrefFragment fragment = (DataPrefFragment) actionListener.owner;
            // Plain millis are captured so the click listener holds fixed values for the range.
            long startMillis = start.getMillis();
            long endMillis = end.getMillis();
            // ask for confirmation before deleting the selected range
            if (fragment.getActivity() != null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                builder.setTitle(R.string.deleteDiaryItemTitle);
                builder.setMessage(2131951979);
                ((AlertParams) builder.params).cancelable = false;
                // OK passes the range to DeleteDateConfirmListener. Cancel only dismisses.
                builder.setPositiveButton(fragment.getString(android.R.string.ok), new DeleteDateConfirmListener(fragment, startMillis, endMillis));
                builder.setNegativeButton(fragment.getString(android.R.string.cancel), new DismissDialogListener(6));
                builder.create().show();
            }
        }
    }
}
