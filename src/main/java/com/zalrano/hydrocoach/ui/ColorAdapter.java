/*
 * Feeds a ColorPickerDialog's grid. The count, items and views all read the dialog's colors array
 * and selectedColor directly on every call, so the adapter keeps no copy and a change on the
 * dialog shows once the list redraws. Each view is a recycled or newly inflated numberinput_color
 * row with a tinted circle and a mark for the selected colour.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.R;

/**
 * The colours of a ColorPickerDialog, one circle per colour; the dialog's selected colour is
 * marked.
 */
public class ColorAdapter extends BaseAdapter {
    private final ColorPickerDialog dialog;
    private final LayoutInflater inflater;

    public ColorAdapter(ColorPickerDialog dialog, Context context) {
        this.dialog = dialog;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dialog.colors.length;
    }

    @Override
    public Object getItem(int position) {
        return dialog.colors[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.numberinput_color, parent, false);
        }
        int color = dialog.colors[position];
        // mutate gives each circle its own drawable, so colouring one leaves the others as they are
        GradientDrawable circle = (GradientDrawable) ContextCompat.getDrawable(parent.getContext(), R.drawable.circle).mutate();
        circle.setColor(color);
        ((ImageView) convertView.findViewById(R.id.color)).setImageDrawable(circle);
        // Visibility is set in both cases, so a recycled view never keeps the mark from the colour
        // it showed before.
        convertView.findViewById(R.id.mark).setVisibility(color == dialog.selectedColor ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
