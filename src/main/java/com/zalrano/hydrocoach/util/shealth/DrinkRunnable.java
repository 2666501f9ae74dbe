/*
 * Shows a short toast naming a logged amount, formatted by AmountFormatter, each time it is run;
 * the context and the amount are fixed at construction.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.content.Context;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.AmountFormatter;

/**
 * On the main looper after a drink was logged from the S Health tile: a short note of the amount.
 */
class DrinkRunnable implements Runnable {

    final Context context;
    final int amount;

    DrinkRunnable(Context context, int amount) {
        this.context = context;
        this.amount = amount;
    }

    @Override
    public void run() {
        // The toast is built on the application context, while the message string is resolved
        // through the context passed in.
        Toast.makeText(context.getApplicationContext(),
                context.getString(R.string.shealth_drink_added, AmountFormatter.format(context, amount, false)),
                Toast.LENGTH_SHORT).show();
    }
}
