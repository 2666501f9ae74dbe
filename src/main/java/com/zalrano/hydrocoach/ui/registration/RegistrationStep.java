/*
 * Each registration step implements this to save its entries and try to move on.
 */
package com.zalrano.hydrocoach.ui.registration;

public interface RegistrationStep {

    void saveProgress();

    boolean goNext();
}
