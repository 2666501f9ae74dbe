/*
 * Builds a metric profile, a 70 kg weight and the normal lifestyle level 20 on the goal's start
 * day, with no weather entry. It then opens today's goal page. It clicks the lifestyle card, finds
 * the chooser by its tag and picks the third row through the list's item-click path, as a tap
 * would. Two entries are then read back for today's key: the new level in lfstl and the recomputed
 * goal in trgt-i. With no weather stored, only weight, age and the level add to the goal.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.ui.MainActivity;

import dates.DateKeys;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day's goal breakdown (inner page 0): choosing another lifestyle level in its chooser writes
 * the level to the day and recomputes the day's goal from weight and age, lifestyle and weather.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalPageTest {
    private static final long ML = 1_000_000L;

    @Test
    public void lifestyleChangeRecomputesTheGoal() {
        DiaryFlow.signedInWithGoal();
        DateTime since = new DateTime().minusDays(20).withTimeAtStartOfDay();
        // metric, 30 years old, 70 kg, a normal lifestyle
        Map<String, Object> profile = new HashMap<>();
        profile.put("gndr", 1);
        profile.put("unit", 10);
        profile.put("brthY", new DateTime().getYear() - 30);
        DiaryFlow.user().child("prf").child("prof").setValue(profile);
        DiaryFlow.user().child("wgt").child(DateKeys.dayKey(since)).setValue(new WaterEntry(since.getMillis(), 70000, 0));
        // Dated 20 days back like the goal, so today has no lifestyle entry of its own until the
        // pick writes one.
        DiaryFlow.user().child("lfstl").child(DateKeys.dayKey(since)).setValue(20);
        DiaryFlow.idle();

        MainActivity main = DiaryFlow.launch();
        DiaryDayFragment today = DiaryFlow.shownDay(main);
        // Inner page 0 is the goal breakdown; moving without a smooth scroll and idling makes it
        // the page in place.
        today.pager.setCurrentItem(0, false);
        DiaryFlow.idle();
        DiaryDayGoalFragment page = (DiaryDayGoalFragment) today.getPageAt(0);
        // the lifestyle row opens the chooser; its third row is "active"
        page.getView().findViewById(R.id.lifestyle_card_container).performClick();
        DiaryFlow.idle();
        // The chooser is found by the tag it is shown under; null means the card click did not
        // show it.
        DialogFragment chooser = (DialogFragment) page.getFragmentManager().findFragmentByTag("daily_target_setup_activity");
        assertNotNull(chooser);
        Dialog dialog = chooser.getDialog();
        ListView levels = dialog.findViewById(R.id.list_view);
        // Position 2 is passed with its child view and item id, as a tap on the third row would
        // pass them.
        levels.performItemClick(levels.getChildAt(2), 2, levels.getItemIdAtPosition(2));
        DiaryFlow.idle();

        String day = DateKeys.dayKey(new DateTime());
        // Today's own entry is 30 after the pick, while the start day keeps 20; the goal below is
        // then 1590 + 520 = 2110 ml.
        assertEquals(30L, (long) read(DiaryFlow.user().child("lfstl").child(day)));
        // 35 ml/kg x 70 kg x 0.65 -> 1590 ml; active x 1.33 -> +520 ml; no weather -> 0
        assertEquals(2110 * ML, (long) read(DiaryFlow.user().child("trgt-i").child(day)));
    }

    /**
     * Reads one Long through a single-value listener, idling so the callback runs, and fails with
     * the path as message when nothing is stored.
     */
    private static Long read(DatabaseReference ref) {
        final Long[] value = {null};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Long.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        DiaryFlow.idle();
        assertNotNull(ref.toString(), value[0]);
        return value[0];
    }
}
