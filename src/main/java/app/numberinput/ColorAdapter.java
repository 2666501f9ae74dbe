/*
 * Supplies the color picker grid with one cell per entry of the fragment's colors array, reading
 * the selected color and the pro flag from that fragment on every bind. Each cell gets a circle
 * tinted with its color, a check mark only on the selected color, and a lock icon on colors the
 * user cannot pick.
 */
package app.numberinput;

import androidx.core.content.ContextCompat;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrano.hydrocoach.R;

/**
 * The color picker color adapter showing the available cup colors
 */
public final class ColorAdapter extends BaseAdapter {
    public final ColorPickerFragment outer;
    public final LayoutInflater inflater;

    public ColorAdapter(ColorPickerFragment outer) {
        this.outer = outer;
        // The fragment must be attached here, since the inflater comes from its activity.
        this.inflater = outer.getActivity().getLayoutInflater();
    }

    @Override
    public int getCount() {
        return outer.colors.length;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no object or id; clicks are resolved by position against the colors array.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, because every view state below is set again on
        // each bind.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.numberinput_color, parent, false);
        }

        int color = outer.colors[position];
        // Mutated so that tinting this circle leaves the shared state of other drawables from the
        // same resource unchanged.
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(outer.getContext(), R.drawable.circle).mutate();
        gradientDrawable.setColor(color);
        ((ImageView) convertView.findViewById(R.id.color)).setImageDrawable(gradientDrawable);
        ImageView markImageView = (ImageView) convertView.findViewById(R.id.mark);
        markImageView.setColorFilter(ContextCompat.getColor(outer.getContext(), R.color.primary_text_light));
        markImageView.setVisibility((color == outer.selectedColor) ? View.VISIBLE : View.GONE);
        // The default cup color and the selected one are never shown as locked
        if (outer.hasProFeatures || color == -16746753 || color == outer.selectedColor) {
            convertView.findViewById(R.id.locked).setVisibility(View.GONE);
        } else {
            ImageView proMarkImageView = (ImageView) convertView.findViewById(R.id.locked);
            proMarkImageView.setColorFilter(ContextCompat.getColor(outer.getContext(), R.color.primary_text_light));
            proMarkImageView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
