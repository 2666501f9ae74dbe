// Stand-in for android.support.wearable.view.WatchViewStub (Wearable UI library, not served): inflates the layout
// named by app:roundLayout on a round screen, else app:rectLayout, once it is attached, then tells its listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private final int roundLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context) {
        this(context, null);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectLayout = layoutAttribute(context, attrs, "rectLayout");
        roundLayout = layoutAttribute(context, attrs, "roundLayout");
    }

    private static int layoutAttribute(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0)
            return 0;
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return values.getResourceId(0, 0);
        } finally {
            values.recycle();
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated && listener != null)
            listener.onLayoutInflated(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (inflated)
            return;
        // Roundness comes from the configuration, checked once on attach; the library's stub
        // decides from the window insets it is given.
        boolean round = getResources().getConfiguration().isScreenRound();
        int layout = round && roundLayout != 0 ? roundLayout : rectLayout;
        if (layout == 0)
            layout = roundLayout;
        if (layout != 0)
            LayoutInflater.from(getContext()).inflate(layout, this, true);
        inflated = true;
        if (listener != null)
            listener.onLayoutInflated(this);
    }
}
