/*
 * Value pair of the empty and full drawable levels that CupIcons.interpolateLevel maps an amount
 * between, plus the one watch cup icon id.
 */
package com.zalrano.hydrocoach.share.cup;

import com.zalrano.hydrocoach.R;

/**
 * The drawable levels between which a cup picture goes from empty to full.
 */
public class CupSize {

    public final int levelStart;
    public final int fillEnd;

    public CupSize(int levelStart, int fillEnd) {
        this.levelStart = levelStart;
        this.fillEnd = fillEnd;
    }

    /** The cup picture: one plain picture for every cup. */
    public final int iconId = R.drawable.ic_watch_cup;
}
