/*
 * Shows the cup colors in a grid dialog and scrolls it to the color passed in the arguments. A tap
 * either sends a user without pro features to the subscription screen or applies the color.
 * Applying stores the choice through CupColors and rewrites the row of color views in the hosting
 * CupActivity's picker, so the chosen color sits first and carries the bullet; the activity is
 * then refreshed. The dialog closes after every tap.
 */
package app.numberinput;

import app.cups.CupColors;
import app.reminder.AnalyticsLogger;
import app.ui.ScrollToSelectedTask;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.intake.CupColorPicker;

/**
 * This dialog shows available drinking cup colors in a grid for selection
 */
public class ColorPickerFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    public ColorAdapter adapter;
    public int[] colors;
    public int selectedColor;
    /**
     * Only drives the lock icons in the adapter; the click check reads the user's state directly.
     */
    public boolean hasProFeatures;
    public GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the window receives its content.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        colors = (int[]) CupColors.getInstance().colors;
        selectedColor = getArguments().getInt("arg_selected_color");
        // When the flag is missing it defaults to true, so no cell shows a lock.
        hasProFeatures = getArguments().getBoolean("arg_has_pro_features", true);
        adapter = new ColorAdapter(this);
        View layout = inflater.inflate(R.layout.numberinput_colorpicker, container);
        gridView = (GridView) layout.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Falls back to the first cell when the selected color is not in the list.
        int selectedPos = 0;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == selectedColor) {
                selectedPos = i;
                break;
            }
        }

        // Posted to run 10 ms later on this thread's looper instead of scrolling right away.
        new Handler().postDelayed(new ScrollToSelectedTask(selectedPos, 1, this), 10);
        return layout;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        CupActivity activity = (CupActivity) getActivity();
        int color = colors[position];
        // Without the pro features only the default cup color can be chosen
        if (!UserData.getHasProFeatures(AnalyticsLogger.getState().data) && color != -16746753) {
            activity.openSubscribe(13);
        } else {
            CupColors.getInstance().setSelectedColor(activity, color);
            CupColorPicker colorPicker = activity.colorPicker;
            int previousColor = colorPicker.selectedColor;
            colorPicker.selectedColor = color;
            // Reuses the view already tagged with this color. If there is none, the second-to-last
            // child is taken over; with five children, the one at index 3 is recolored below.
            View colorView = colorPicker.findViewWithTag(color);
            if (colorView == null) {
                colorView = colorPicker.getChildAt(colorPicker.getChildCount() - 2);
            }
            GradientDrawable drawable = null;
            // The view is detached and loses its click listener while it is rebuilt; a view
            // already at index 0 stays in place.
            colorView.setOnClickListener(null);
            if (colorPicker.indexOfChild(colorView) != 0) {
                colorPicker.removeView(colorView);
            }
            if (previousColor != colorPicker.selectedColor) {
                // The bullet moves only when this view held another color; if the previous color's
                // view is gone, every child's bullet is cleared.
                if (previousColor != ((Integer) colorView.getTag()).intValue()) {
                    View previousView = colorPicker.findViewWithTag(previousColor);
                    if (previousView != null) {
                        previousView.findViewById(R.id.image_bullet).setAlpha(0.0F);
                    } else {
                        for (int i = 0; i < colorPicker.getChildCount(); i++) {
                            View child = colorPicker.getChildAt(i);
                            if (child != null) {
                                View mark = child.findViewById(R.id.image_bullet);
                                if (mark != null) {
                                    mark.setAlpha(0.0F);
                                }
                            }
                        }
                    }
                    colorView.findViewById(R.id.image_bullet).setAlpha(1.0F);
                }
                // Recolors the circle, sizes it to the picker's cup size and retags the view, so
                // later lookups by tag find it under the new color.
                ImageView colorImageView = (ImageView) colorView.findViewById(2131427573);
                GradientDrawable circle = (GradientDrawable) colorPicker.getResources().getDrawable(2131232032);
                if (circle != null) {
                    circle.mutate();
                    circle.setColor(color);
                    int size = colorPicker.cupSize;
                    circle.setSize(size, size);
                    drawable = circle;
                }
                colorImageView.setImageDrawable(drawable);
                colorView.setTag(Integer.valueOf(color));
            }
            // A removed view reports index -1 here, so it is reinserted at the front.
            if (colorPicker.indexOfChild(colorView) != 0) {
                colorPicker.addView(colorView, 0);
            }
            colorView.setOnClickListener(colorPicker);
            activity.setColor(color);
            activity.refreshViews();
        }
        // Runs in both branches.
        dismiss();
    }
}
