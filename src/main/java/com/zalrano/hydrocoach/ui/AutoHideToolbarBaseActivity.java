/*
 * Declares scroll-state fields for an activity base class: hideable views, a hidden flag, current
 * and previous offsets, a threshold, and an enable flag defaulting to true.
 */
package com.zalrano.hydrocoach.ui;

import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

public class AutoHideToolbarBaseActivity extends AppCompatActivity {

    private ArrayList<View> hideableViews = new ArrayList<>();
    private boolean toolbarHidden = false;
    private int scrollOffset = 0;
    private int previousScrollOffset = 0;
    private int hideThreshold = 0;
    private boolean autoHideEnabled = true;


}
