package com.zalrano.hydrocoach.share.cup;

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
}
