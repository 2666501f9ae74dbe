/*
 * Shows a list of activity levels, each row built by ActivityLevelAdapter from the base amount and
 * unit, and returns the pick to the target fragment. onCreate reads the arguments that
 * onCreateDialog later relies on. A row tap goes to ChoiceItemClickListener kind 0. The negative
 * button and dismissal each go to a kind 0 listener that sends a cancel result. Every listener
 * clears the target after sending, so at most one result arrives.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.dispatch.ActivityLevelAdapter;
import app.model.ActivityLevel;
import units.UnitType;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;

public class LifestyleChooserDialog extends DialogFragment {
    public UnitType unitType;
    public ActivityLevel lifestyle;
    public long baseAmount;
    public boolean isStatic;

    @Override // androidx.fragment.app.DialogFragment
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = getActivity().getLayoutInflater().inflate(2131624054, null);
        ListView listView = (ListView) inflate.findViewById(2131427921);
        listView.setAdapter(new ActivityLevelAdapter(getActivity(), this.baseAmount, this.unitType));
        listView.setOnItemClickListener(new ChoiceItemClickListener(this, 0));
        if (!this.isStatic) {
            // Maps the saved level's ordinal to a row: ordinals 1, 2 and 3 keep their number, and
            // any other ordinal checks row 0. Here lifestyle must be non-null.
            listView.setItemChecked(this.lifestyle.ordinal() != 1 ? this.lifestyle.ordinal() != 2 ? this.lifestyle.ordinal() != 3 ? 0 : 3 : 2 : 1, true);
        }
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(2131951910);
        alertDialogBuilder.setView(inflate);
        AlertParams params = (AlertParams) alertDialogBuilder.params;
        params.cancelable = true;
        params.onDismissListener = new DismissActionListener(this, 0);
        alertDialogBuilder.setNegativeButton(2131951972, new ClickActionListener(this, 0));
        return alertDialogBuilder.create();
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Argument defaults: unit -1, level 10, base amount the unit's default daily target, and
        // not static.
        this.unitType = UnitType.fromValue(requireArguments().getInt("lifestyle_chooser_unit", -1));
        this.lifestyle = ActivityLevel.fromValue(requireArguments().getInt("lifestyle_chooser_lifestyle", 10));
        this.baseAmount = requireArguments().getLong("lifestyle_chooser_base_amount", DailySummary.getDefaultDailyTarget(this.unitType));
        this.isStatic = requireArguments().getBoolean("lifestyle_chooser_is_static", false);
    }
}
