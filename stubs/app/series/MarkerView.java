// Stand-in for the chart library's marker (MPAndroidChart MarkerView, not served): a plain layout
// shown for a selected value.
package app.series;

import android.content.Context;
import android.widget.FrameLayout;

public class MarkerView extends FrameLayout {
    public MarkerView(Context context) {
        // Takes no layout resource, unlike the library's MarkerView, which inflates one in its
        // constructor.
        super(context);
    }
}
