/*
 * Value holder for one row of CupRemoteViewsFactory, filled from the provider's _id and amount
 * columns.
 */
package com.zalrano.hydrocoach.ui.widget;

/**
 * One cup size row of the cup size widget list: its id and amount in ml.
 */
public class CupsizeItem {
    public final int id;
    public final int amount;

    public CupsizeItem(int id, int amount) {
        this.id = id;
        this.amount = amount;
    }
}
