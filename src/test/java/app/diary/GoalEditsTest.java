/*
 * Each test gets today's goal page from goalPage and opens one chooser on it: weight, weather band
 * or typed amount. It sets a value through the dialog's own views and confirms, then reads the
 * stored entries back with read or readOrNull. Both attach a single-value listener and idle the
 * looper, and read also fails when nothing is stored. The expected goals are built in the stored
 * scale, where ML is one millilitre. The weight test also walks the recorded service intents to
 * find the one handed to WeightCrudService and checks the weight it carries.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.WeatherChooserFragment;
import app.dialogs.WeightChooserDialogFragment;
import app.dialogs.WeightChooserFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.WeightCrudService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.ui.MainActivity;

import dates.DateKeys;
import units.UnitConverter;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The day's goal breakdown (inner page 0) of a 30-year-old weighing 70 kg with a normal lifestyle
 * and normal weather:
 * a weight picked in lb, a weather band picked by hand and a goal amount typed in are each written
 * to the day and the day's goal (trgt-i) is recomputed as the code computes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalEditsTest {
    /**
     * 1 ml in the stored scale, so 2500 * ML is 2500 ml.
     */
    private static final long ML = 1_000_000L;

    @Test
    public void weightInPoundsIsSavedAndRecomputesTheGoal() {
        // Unit 2 is the US setting, so the weight chooser works in pounds.
        DiaryDayGoalFragment page = goalPage(2);
        // Cleared so the loop below only meets services started by this weight change.
        shadowOf(page.getActivity().getApplication()).clearStartedServices();
        page.weightRow.performClick();
        DiaryFlow.idle();
        // The chooser is found by the tag it is shown under; null means the row click did not show
        // it.
        WeightChooserFragment chooser = (WeightChooserFragment) page.getFragmentManager().findFragmentByTag("daily_target_setup_weight");
        assertNotNull(chooser);
        NumberPicker pounds = chooser.getDialog().findViewById(R.id.weight_picker);
        // 70 kg shown as 154 lb
        assertEquals(154, pounds.getValue());
        // The value is set on the picker directly, then confirmed with the dialog's positive
        // button.
        pounds.setValue(180);
        ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryFlow.idle();

        // 180 lb x 0.4536 -> 81648 g, written to the day and handed to the weight service
        DatabaseReference weight = DiaryFlow.user().child("wgt").child(today());
        // The weight is stored as whole grams: 180 x 0.4536 x 1000 = 81648.
        assertEquals(Integer.valueOf(81648), read(weight, WaterEntry.class).getGram());
        Intent service = shadowOf(page.getActivity().getApplication()).getNextStartedService();
        // Other services can start alongside, so intents are skipped until the weight service's
        // one turns up; running out of intents leaves null and the next assert fails.
        while (service != null && !WeightCrudService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(page.getActivity().getApplication()).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals(81648, service.getIntExtra("weightcrud.weight", -1));
        // 35 ml/kg x 81.648 kg x 0.65 -> 63 fl oz; normal x 1.17 -> +11 fl oz; no weather -> 0
        assertEquals(UnitConverter.fromUsValue(74), (long) read(DiaryFlow.user().child("trgt-i").child(today()), Long.class));
    }

    @Test
    public void weatherBandByHandRecomputesTheGoal() {
        // Unit 1 keeps the goal in millilitres.
        DiaryDayGoalFragment page = goalPage(1);
        page.weatherCardContainer.performClick();
        DiaryFlow.idle();
        WeatherChooserFragment chooser = (WeatherChooserFragment) page.getFragmentManager().findFragmentByTag("daily_target_setup_weather");
        assertNotNull(chooser);
        ListView bands = chooser.getDialog().findViewById(R.id.beverage_list_view);
        // the second band is 30 degrees (warm)
        bands.performItemClick(bands.getChildAt(1), 1, bands.getItemIdAtPosition(1));
        DiaryFlow.idle();

        // The start day's weather entry holds 20, so a 30 here is today's own entry written by the
        // pick.
        assertEquals(30L, (long) read(DiaryFlow.user().child("wtr").child(today()).child("c"), Long.class));
        // 1590 ml for 70 kg; normal -> +270 ml; warm x 1.2 -> +320 ml
        assertEquals(2180 * ML, (long) read(DiaryFlow.user().child("trgt-i").child(today()), Long.class));
    }

    @Test
    public void typedAmountBecomesTheGoalAndZeroIsRefused() {
        DiaryDayGoalFragment page = goalPage(1);
        page.sumContainer.performClick();
        DiaryFlow.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        // The typed-amount dialog's input has the id used by the weight chooser dialog.
        EditText amount = dialog.findViewById(R.id.id_weight_chooser_dialog_input);
        // the goal in force (2000 ml, set by hand)
        assertEquals("2000", amount.getText().toString());

        // Zero is refused: the dialog must stay open and no trgt-i entry appears for today, since
        // the fixture wrote the goal only for the start day.
        amount.setText("0");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryFlow.idle();
        assertTrue(dialog.isShowing());
        assertNull(readOrNull(DiaryFlow.user().child("trgt-i").child(today()), Long.class));

        // 2500 is accepted: the dialog closes, today's trgt-i holds 2500 ml and today's trgt entry
        // has smS set to true.
        amount.setText("2500");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryFlow.idle();
        assertTrue(!dialog.isShowing());
        assertEquals(2500 * ML, (long) read(DiaryFlow.user().child("trgt-i").child(today()), Long.class));
        assertEquals(Boolean.TRUE, read(DiaryFlow.user().child("trgt").child(today()).child("smS"), Boolean.class));
    }

    /**
     * The goal page of today for a 30-year-old of 70 kg with a normal lifestyle and weather (20
     * degrees) since the goal's start, in the given unit (1 ml, 2 US).
     */
    private static DiaryDayGoalFragment goalPage(int unit) {
        // All inputs are dated 20 days back, the same day as DiaryFlow's goal, so they hold for
        // today without an entry of their own.
        DiaryFlow.signedInWithGoal();
        DateTime since = new DateTime().minusDays(20).withTimeAtStartOfDay();
        Map<String, Object> profile = new HashMap<>();
        profile.put("gndr", 1);
        profile.put("unit", unit);
        // A birth year 30 years back gives the age of 30 the worked goals assume.
        profile.put("brthY", new DateTime().getYear() - 30);
        DiaryFlow.user().child("prf").child("prof").setValue(profile);
        // 70000 g, the 70 kg the worked goals start from.
        DiaryFlow.user().child("wgt").child(DateKeys.dayKey(since)).setValue(new WaterEntry(since.getMillis(), 70000, 0));
        // 20 is the normal lifestyle level; GoalPageTest's pick of the active level writes 30.
        DiaryFlow.user().child("lfstl").child(DateKeys.dayKey(since)).setValue(20);
        Map<String, Object> weather = new HashMap<>();
        // 20 degrees adds nothing in the worked goals, so only a new band raises the goal.
        weather.put("c", 20);
        weather.put("auto", false);
        DiaryFlow.user().child("wtr").child(DateKeys.dayKey(since)).setValue(weather);
        DiaryFlow.idle();

        MainActivity main = DiaryFlow.launch();
        DiaryDayFragment today = DiaryFlow.shownDay(main);
        // Inner page 0 is the goal breakdown; moving without a smooth scroll and idling makes it
        // the page in place.
        today.pager.setCurrentItem(0, false);
        DiaryFlow.idle();
        return (DiaryDayGoalFragment) today.getPageAt(0);
    }

    private static String today() {
        // Key of the current day, where the edits are written.
        return DateKeys.dayKey(new DateTime());
    }

    private static <T> T read(DatabaseReference ref, Class<T> type) {
        T value = readOrNull(ref, type);
        // The path is the failure message, so a missing entry names where it was looked for.
        assertNotNull(ref.toString(), value);
        return value;
    }

    private static <T> T readOrNull(DatabaseReference ref, final Class<T> type) {
        final Object[] value = {null};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        DiaryFlow.idle();
        // The cast passes null through, so readOrNull returns null when nothing is stored.
        return type.cast(value[0]);
    }
}
