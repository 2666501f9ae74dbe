/*
 * Handles the weight dialog's buttons. Action 0 converts the picker value to grams and returns it
 * as RESULT_OK to the target fragment, together with the old weight and the day. Any other action
 * returns RESULT_CANCELED with an empty Intent. In both cases the target fragment is then cleared,
 * so each target receives one result.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import units.UnitType;

public final class WeightChooserClickListener
    implements DialogInterface.OnClickListener
{
    // Variables
    public final int action;
    public final WeightChooserFragment owner;

    // Constructor
    public WeightChooserClickListener(WeightChooserFragment owner, int action)
    {
        super();
        
        this.action = action;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        Intent resultIntent;
        switch (this.action)
        {
            // Pounds become grams at 0.4536 kg per pound: 150 lb gives round(150 × 0.4536 × 1000)
            // = 68040. Kilograms are multiplied by 1000, so 70 gives 70000.
            case 0:
            {
                resultIntent = new Intent();
                if (this.owner.unitSystem == UnitType.US)
                {
                    resultIntent.putExtra("extra_key_daily_target_setup_weight",
                                          Math.round((this.owner.weightPicker.getValue() * 0.4536F)*1000f));
                }
                else
                {
                    resultIntent.putExtra("extra_key_daily_target_setup_weight",
                                          Math.round(this.owner.weightPicker.getValue()*1000));
                }
                resultIntent.putExtra("extra_key_daily_target_setup_old_weight",
                                      this.owner.oldWeight);
                resultIntent.putExtra("extra_key_daily_target_setup_weight_day",
                                      this.owner.weightDay);
                // Requires a target fragment to have been set on the owner before either button is
                // pressed.
                this.owner.getTargetFragment().onActivityResult(this.owner.getTargetRequestCode(),
                                                                Activity.RESULT_OK,
                                                                resultIntent);
                this.owner.setTargetFragment(null, 0);
                break;
            }
            default:
            {
                this.owner.getTargetFragment().onActivityResult(this.owner.getTargetRequestCode(),
                                                                Activity.RESULT_CANCELED,
                                                                new Intent());
                this.owner.setTargetFragment(null, 0);
                break;
            }
        }
    }
}
