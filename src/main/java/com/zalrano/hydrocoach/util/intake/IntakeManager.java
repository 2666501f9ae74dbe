/*
 * Gives one shared instance, whose getCupTypes wraps WeightSyncHub's baseTypes array in a list.
 */
package com.zalrano.hydrocoach.util.intake;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;

/**
 * The cup types a cup can have, from the app's cup catalogue (app.sync.WeightSyncHub): the shapes of the
 * default theme, each with its id (the id a cup of any theme keeps in the v1-v3 cups).
 */
public class IntakeManager {

    private static final IntakeManager INSTANCE = new IntakeManager();

    public static IntakeManager getInstance() {
        return INSTANCE;
    }

    public List<AmountCalculator> getCupTypes(Context context) {
        // Arrays.asList backs the list with the array itself: the list cannot grow or shrink, and
        // a set on it writes into baseTypes.
        return Arrays.asList(WeightSyncHub.getSharedInstance().baseTypes);
    }
}
