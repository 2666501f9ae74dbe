// Stand-in for android.support.wearable.view.WearableListView (Wearable UI library, not served): a vertical
// androidx RecyclerView whose item taps go to a ClickListener, whose scrolling goes to OnScrollListeners, and whose
// items that implement OnCenterProximityListener hear whether they sit in the middle of the list.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener clickListener;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int centralPosition = NO_POSITION;
    private boolean greedyTouchMode;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a plain vertical list: items are not snapped to the middle after a scroll or fling,
        // as they are in the library's list.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only taps on items reach the ClickListener; onTopEmptyRegionClick is
                        // never called here, while the library calls it for a tap on the empty
                        // area above the first item.
                        ViewHolder holder = (ViewHolder) getChildViewHolder(v);
                        if (clickListener != null && holder != null)
                            clickListener.onClick(holder);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : new ArrayList<>(scrollListeners))
                    listener.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(computeVerticalScrollOffset());
                }
                updateCenter();
            }
        });
    }

    public void setGreedyTouchMode(boolean greedy) {
        // Only stored: no touch handling reads it, unlike the library, where it governs how the
        // list claims touch gestures.
        this.greedyTouchMode = greedy;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCenter();
    }

    private void updateCenter() {
        int middle = getHeight() / 2;
        View central = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < best) {
                best = distance;
                central = child;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (child == central)
                    ((OnCenterProximityListener) child).onCenterPosition(false);
                else
                    ((OnCenterProximityListener) child).onNonCenterPosition(false);
            }
        }
        int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
        if (position != centralPosition) {
            centralPosition = position;
            for (OnScrollListener listener : new ArrayList<>(scrollListeners))
                listener.onCentralPositionChanged(position);
        }
    }
}
