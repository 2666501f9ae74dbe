/*
 * A checked exception with a fixed message, so callers must catch or declare it.
 */
package com.zalrano.hydrocoach.partnerconnections.samsunghealth;

public class NeedUpgradeException extends Exception {
    public NeedUpgradeException() {
        super("SHealth should be upgraded");
    }
}
