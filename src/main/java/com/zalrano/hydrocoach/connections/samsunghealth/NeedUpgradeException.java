/*
 * Checked exception with a fixed message saying an upgrade is required; callers must catch or
 * declare it.
 */
package com.zalrano.hydrocoach.connections.samsunghealth;

public class NeedUpgradeException extends Exception {
    public NeedUpgradeException() {
        super("SHealth should be upgraded");
    }
}
