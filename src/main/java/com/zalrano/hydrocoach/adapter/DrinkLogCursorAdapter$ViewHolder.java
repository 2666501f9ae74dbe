package com.zalrano.hydrocoach.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row views; intakeAmount and color feed the drawable task.
 */
class DrinkLogCursorAdapter$ViewHolder {
    ImageView imgCupSize;
    TextView txtIntakeAmount;
    TextView txtIntakeTime;
    ImageButton btnDelete;
    int intakeAmount;
    int color;
}
