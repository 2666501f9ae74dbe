package com.zalrano.hydrocoach.ui.dailytarget;

public interface CupChooserAdapter$CupsQuery {
    public static final String PROJECTION[] = {
        "_id", "amount", "is_standard"
    };
    public static final String SELECTION = "unit_type_id=? AND is_deleted=?";
    /**
     * Column indexes follow PROJECTION order; reordering PROJECTION means updating these too.
     */
    public static final int _ID = 0;
    /**
     * Loader id used by initLoader, restartLoader and onLoadFinished.
     */
    public static final int _TOKEN = 2165;
    public static final int AMOUNT = 1;
    public static final int IS_STANDARD = 2;
}
