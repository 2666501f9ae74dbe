/*
 * Serves two unrelated touch targets, with the constructor deciding which: the DropdownHelper and
 * AutoCompleteTextView pair sets mode 0, and the view holder and EventHook pair sets mode 1. Every
 * path returns false, so the touch is never consumed and the view's own handling still runs.
 */
package app.ui.dropdown;

import adapter.ExpandListener;
import adapter.RecyclerAdapter;
import adapter.TouchEventHook;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import hooks.EventHook;

import java.util.Iterator;

/**
 * Touch listener: mode 0 toggles the dropdown on touch release, otherwise the
 * hooks of the adapter bound to the view holder are checked.
 */
public final class DropdownTouchListener implements View.OnTouchListener {
    /**
     * Decides how onTouch reads view and owner: mode 0 uses them as the field and its
     * DropdownHelper, any other mode as a RecyclerView.ViewHolder and an EventHook.
     */
    public final int mode;
    public final Object view;
    public final Object owner;

    public DropdownTouchListener(DropdownHelper owner, AutoCompleteTextView view) {
        this.mode = 0;
        this.owner = owner;
        this.view = view;
    }

    public DropdownTouchListener(RecyclerView.ViewHolder view, EventHook owner) {
        this.mode = 1;
        this.view = view;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retVal;
        switch (mode) {
            case 0: {
                retVal = false;
                // Action 1 is MotionEvent.ACTION_UP, so only a release toggles the popup and
                // presses or moves do nothing.
                if (event.getAction() == 1) {
                    DropdownHelper helper = (DropdownHelper) owner;
                    // forget the dismiss unless it happened within the last 300 ms
                    long duration = System.currentTimeMillis() - helper.dismissTime;
                    // Example: a dismiss 120 ms earlier keeps popupDismissed true, while one 450
                    // ms earlier clears it; a negative span, from a clock set back, also clears
                    // it.
                    if (duration < 0L || duration > 300L) {
                        helper.popupDismissed = false;
                    }
                    DropdownHelper.toggleDropdown(helper, (AutoCompleteTextView) this.view);
                }
                break;
            }
            default: {
                retVal = false;
                View view = (((RecyclerView.ViewHolder) this.view).itemView);
                // The holder's item view must carry its RecyclerAdapter under this tag key; any
                // other tag ends the branch.
                Object viewTag = view.getTag(0x7F0B018F);
                if (viewTag instanceof RecyclerAdapter) {
                    RecyclerAdapter recyclerAdapter = (RecyclerAdapter) viewTag;
                    int adapterPosition = ((RecyclerView.ViewHolder) this.view).getAdapterPosition();
                    // -1 is RecyclerView.NO_POSITION, so holders not bound to a position or bound
                    // to a null item are skipped.
                    if (adapterPosition != -1 && recyclerAdapter.getItem(adapterPosition) != null) {
                        ((TouchEventHook) owner).getClass();
                        // Walks every listener held in the adapter's expandListeners map.
                        Iterator it = recyclerAdapter.expandListeners.values().iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Object object = it.next();
                            ((ExpandListener) object).getClass();
                        }
                    }
                }
                break;
            }
        }

        return retVal;
    }
}
