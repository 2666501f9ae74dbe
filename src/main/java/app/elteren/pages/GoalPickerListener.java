/*
 * Callbacks for picker values, units, age selection, next presses and page selection.
 * ElteRenAgeFragment implements all of them.
 */
package app.elteren.pages;

import units.UnitType;

public interface GoalPickerListener {

    void onPickerScrolled(int amount, UnitType units);

    void onValueChanged(int amount, UnitType units);

    void onValueUpdated(int amount, UnitType units);

    void onPickerDismissed(int amount, UnitType units);

    void onUnitSelected(UnitType value);

    void onNextPressed();

    /**
     * Listener indicating age selection.
     *
     * @param age the selected age.
     */
    void onAgeSelected(int age, UnitType units);

    void onPageSelected();
}
