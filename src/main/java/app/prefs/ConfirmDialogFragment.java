package app.prefs;

import org.joda.time.base.BaseDateTime;

import app.diary.ItemActionListener;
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
                D6.a_2 builder = new D6.a_2(fragment.getActivity());
                builder.r(R.string.deleteDiaryItemTitle);
                builder.k(2131951979);
                ((j.g_2) builder.c).n = false;
                // OK passes the range to DeleteDateConfirmListener. Cancel only dismisses.
                builder.o(fragment.getString(android.R.string.ok), new DeleteDateConfirmListener(fragment, startMillis, endMillis));
                builder.m(fragment.getString(android.R.string.cancel), new DismissDialogListener(6));
                builder.b().show();
            }
        }
    }
}
