package com.zalrano.hydrocoach.ui.dailytarget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view references, stored in the row's tag by newView so bindView needs no lookups.
 */
public class CupChooserAdapter$ViewHolder {
    ImageView imgDelete;
    TextView txtCupSize;
    TextView txtDescriptionLeft;
    TextView txtDescriptionRight;

    protected CupChooserAdapter$ViewHolder() {}
}
