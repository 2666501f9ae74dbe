/*
 * Page lifecycle and edit callbacks. ElteRenAgeFragment implements all five.
 */
package app.elteren.pages;

import units.UnitType;

public interface GoalPageCallbacks {
    void onPageShown();
    void onPageRestored();
    void onEditStarted();
    void onItemSelected(int amount, UnitType units);
    void onEditStopped();
}
