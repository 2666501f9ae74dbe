/*
 * Detects single taps on RecyclerView rows and reports the tapped child view and its adapter
 * position to an ItemActionListener. Every intercepted event over a row is fed to a
 * GestureDetector whose only override answers true on a single tap-up, so a position is looked up
 * only for the event that completes a tap.
 */
package recycler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.ItemActionListener;

/**
 * Turns a tap on a RecyclerView row into a click on its adapter position (the rows themselves take
 * no click listeners); the listener gets the row's view and position.
 */
public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public final ItemActionListener listener;
    public final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemActionListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A tapped row whose adapter position can't be determined is dropped without a
            // callback.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false never claims the gesture, so rows and RecyclerView scrolling still get
        // every event, and onTouchEvent is never reached through this listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
