/*
 * Runnable that moves the ProFragment's pager to the stored section index when it runs.
 */
package com.zalrano.hydrocoach.ui;

/**
 * Moves the pager of a ProFragment to the section it was opened for.
 */
public class ProPageSelectRunnable implements Runnable {
    private final ProFragment fragment;
    private final int section;

    public ProPageSelectRunnable(ProFragment fragment, int section) {
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public void run() {
        fragment.pager.setCurrentItem(section);
    }
}
