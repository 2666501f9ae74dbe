/*
 * Adapts an array of StringOrResource entries to rows of the item_theme layout, each showing a
 * title and an icon. The base adapter inflates or reuses the row, then getView fills both views
 * from icons.
 */
package app.prefs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import app.dispatch.StringOrResource;
import com.zalrano.hydrocoach.R;

public final class IconListAdapter extends ArrayAdapter {

    public final StringOrResource[] icons;

    public IconListAdapter(FragmentActivity context, StringOrResource[] items, StringOrResource[] icons) {
        super(context, R.layout.item_theme, R.id.cup_title, items);
        this.icons = icons;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Both title and image come from icons at the same position, so icons needs at least as
        // many entries as items, and the text the base adapter bound from items is overwritten.
        StringOrResource item = icons[position];

        TextView title = (TextView) view.findViewById(R.id.cup_title);
        title.setText(item.text);

        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        icon.setImageResource(item.resId);

        return view;
    }

}
