/*
 * Immutable row of DrinkLogRemoteViewsFactory, built from one drink log record.
 */
package com.zalrano.hydrocoach.ui.widget;

/**
 * One drink log row of a widget list: its id, amount in ml, cup colour (-1 for none) and intake
 * time.
 */
public class WidgetRemoteItem {
    private final int id;
    private final int amount;
    private final int color;
    private final long intakeTime;

    /**
     * The parameter order differs from the query's column order (color comes before time), so
     * callers must map cursor columns to it explicitly.
     */
    public WidgetRemoteItem(int id, int amount, int color, long intakeTime) {
        this.id = id;
        this.amount = amount;
        this.color = color;
        this.intakeTime = intakeTime;
    }

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getColor() {
        return color;
    }

    public long getIntakeTime() {
        return intakeTime;
    }
}
