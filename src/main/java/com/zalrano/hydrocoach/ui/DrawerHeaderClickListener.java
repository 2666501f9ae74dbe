/*
 * Click handler that opens AccountActivity from the drawer header.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;
import android.view.View;

import com.zalrano.hydrocoach.ui.account.AccountActivity;

/**
 * A tap on the NavigationDrawerFragment's header (the user's name and e-mail) opens the account
 * screen.
 */
public class DrawerHeaderClickListener implements View.OnClickListener {
    private final NavigationDrawerFragment fragment;

    public DrawerHeaderClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment's activity serves as the Intent's context, and the fragment itself starts
        // the activity, so the account screen opens on top of the drawer's host.
        fragment.startActivity(new Intent(fragment.getActivity(), AccountActivity.class));
    }
}
