/*
 * Handles a click by kind, using primary and secondary as the caller passes them. Kind 2 runs the
 * listener given as secondary and then calls a(1) on primary. Every other kind treats secondary as
 * a RecyclerView.ViewHolder and dispatches only when its item view carries a t7.d_2 under the
 * fastadapter_item_adapter tag. That path takes the item for the holder's adapter position from h
 * and hands it to each value of the adapter's e map. It then reaches the drawer found through the
 * adapter's x field.
 */
package app.diary;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

import java.util.Iterator;

/**
 * The other kinds of DelegatingClickListener, moved out of it unchanged: library internals that
 * nothing in the app creates (kind 2 is the material snackbar's action click, which then dismisses
 * the bar; the default kind is the FastAdapter/MaterialDrawer item click on their minified
 * classes).
 */
final class DelegatingClickListenerLibraryKinds {

    static void onClick(int kind, Object primary, Object secondary, View view) {
        switch (kind) {
            case 2:
                ((View.OnClickListener) secondary).onClick(view);
                ((y5.j_2) primary).a(1);
                return;
            default:
                RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) secondary;
                Object tag = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter);
                // A tag of any other type, or no tag at all, drops the click, since instanceof is
                // false for null.
                if (tag instanceof t7.d_2) {
                    t7.d_2 fastAdapter = (t7.d_2) tag;
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // A position of -1 means the holder is no longer bound, so the click is
                    // ignored.
                    if (adapterPosition != -1) {
                        // A null result from h ends the click without calling any handler.
                        D7.c_2 item = fastAdapter.h(adapterPosition);
                        if (item != null) {
                            // Handlers are dispatched only when g(position) is non-null and the
                            // item's c flag is set.
                            if (fastAdapter.g(adapterPosition) != null && item.c) {
                                // The values view and its iterator are cast to x.d_2 and x.a_2, so
                                // they must have those types. Each value receives the view, the
                                // position and the item in iteration order.
                                Iterator iterator = ((x.d_2) fastAdapter.e.values()).iterator();
                                while (true) {
                                    x.a_2 entries = (x.a_2) iterator;
                                    if (!entries.hasNext()) {
                                        break;
                                    }
                                    ((t7.e_2) entries.next()).c(view, adapterPosition, item);
                                }
                                // A null x skips the drawer step, after the per-value handlers
                                // have already run.
                                g2.b_2 clickListener = fastAdapter.x;
                                if (clickListener != null) {
                                    A7.j_2 drawer = (A7.j_2) clickListener.b;
                                    // When the item's e flag is set, c() runs and b is reset to
                                    // -1. Then a() runs unless an item listener exists and returns
                                    // true.
                                    if (item.e) {
                                        drawer.c();
                                        drawer.b = -1;
                                    }
                                    A7.e_2 itemClickListener = drawer.K;
                                    if (itemClickListener != null ? !itemClickListener.b(view, item) : true) {
                                        drawer.a();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
                return;
        }
    }
}
