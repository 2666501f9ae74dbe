/*
 * Presents a grid of colours supplied by the host activity, which is cast to AmountChangeListener.
 * The current colour travels in the fragment arguments. On opening, the dialog finds that colour's
 * index and posts a delayed scroll to it. A tap reports the tapped colour back to the host and
 * dismisses the dialog.
 */
package com.zalrano.hydrocoach.ui;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrano.hydrocoach.R;

public class ColorPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    GridView colorGrid;
    int[] colors;
    private ColorAdapter colorAdapter;

    int selectedColor;

    /**
     * A host told of the colour picked in this dialog.
     */
    public interface ColorPickerDialogListener {
        void onColorPicked(int color);
    }

    public ColorPickerDialog() {

    }

    /**
     * The colour is stored in arguments instead of a field, so it is still there when onCreateView
     * reads it.
     */
    public static ColorPickerDialog newInstance(int selectedColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setSelectedColor(selectedColor);

        return dialog;
    }

    /**
     * Replaces any existing arguments with a bundle holding only this key.
     */
    public final void setSelectedColor(int selectedColor) {
        Bundle args = new Bundle();
        args.putInt("arg_selected_color", selectedColor);

        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be removed before the layout is inflated into the dialog
        // window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // This array is the one onItemClick indexes into, so tap positions match the host's colour
        // order.
        colors = ((AmountChangeListener)getActivity()).getColors();
        selectedColor = getArguments().getInt("arg_selected_color");

        colorAdapter = new ColorAdapter(this, getActivity());

        View view = inflater.inflate(R.layout.color_picker_dialog, container);
        colorGrid = (GridView) view.findViewById(R.id.grid);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(this);

        // Defaults to 0 when the colour is absent; with duplicates the first match wins, so for
        // colours {A, B, B} and B selected, selection is 1.
        int selection = 0;

        for (int i = 0; i < colors.length; ++i) {
            if (colors[i] == selectedColor) {
                selection = i;

                break;
            }
        }

        // The scroll runs 10 ms later, after this method has returned the view.
        new Handler().postDelayed(new ColorScrollRunnable(this, selection), 10);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((AmountChangeListener)getActivity()).onColorSelected(colors[position]);
        dismiss();
    }

}
