/*
 * Selection arguments for the pending partner sync states; PENDING_SHEALTH is the same array
 * object as PENDING_FITBIT, so a change to one shows in the other.
 */
package com.zalrano.hydrocoach.util.partnerapps;

/**
 * The partner sync states of a drink log still to be sent (0 and 1 insert, 3 update, 5 delete), as selection
 * arguments for one partner's four placeholders or both partners' eight.
 */
class PendingSyncSelection {

    static final String[] PENDING_FITBIT = {"0", "1", "3", "5"};
    static final String[] PENDING_SHEALTH = PENDING_FITBIT;
    static final String[] PENDING_BOTH = {"0", "1", "3", "5", "0", "1", "3", "5"};
}
