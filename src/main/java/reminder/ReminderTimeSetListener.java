/*
 * Applies a time picked in a dialog to the reminder group named by the activity's selectedTag.
 * Kind 0 sets the group's start time and any other kind sets its end time; the other bound is read
 * from the group's first entry. The two bounds go to buildWeekMap, and the result is checked with
 * validateSchedule. Only a valid map is written to the user's prf/rmdr/tms node in the realtime
 * database, and selectedTag is first moved to the new range label.
 */
package reminder;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final RemindingTimesActivity activity;
    public final int kind;

    public ReminderTimeSetListener(RemindingTimesActivity remindingTimesActivity, int i) {
        this.kind = i;
        this.activity = remindingTimesActivity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        switch (this.kind) {
            case 0:
                // If selectedTag no longer names a group, the picked time is dropped.
                if (this.activity.reminderGroups.containsKey(this.activity.selectedTag)) {
                    List<DailyReminderTime> group = (List) this.activity.reminderGroups.get(this.activity.selectedTag);
                    // Times are stored as milliseconds of the day: 07:30 gives 7*3600000 +
                    // 30*60000 = 27,000,000. Even 23:59 (86,340,000) fits in an int.
                    int newStart = (hourOfDay * 3600000) + (minute * 60000);
                    // The unchanged end bound comes from the group's first entry, or a default
                    // when it has none.
                    int end = DailyReminderTime.getEndMillisOfDayOrDefault((DailyReminderTime) group.get(0));
                    HashMap hashMap = RemindingTimesActivity.buildWeekMap(newStart, end, group);
                    // If validateSchedule rejects the map, nothing is written and selectedTag
                    // stays as it was.
                    if (RemindingTimesActivity.validateSchedule(this.activity, hashMap)) {
                        // selectedTag is rebuilt from one entry of the new map, taking whichever
                        // HashMap iteration yields first. This lets it follow the group's key,
                        // which is a formatted range and so changes when the range changes.
                        this.activity.selectedTag = RemindingTimesActivity.formatReminderRange((DailyReminderTime) ((Map.Entry) hashMap.entrySet().iterator().next()).getValue());
                        // updateChildren merges only the keys in the map into the signed-in user's
                        // prf/rmdr/tms node, leaving other children untouched.
                        UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms").updateChildren(hashMap);
                        return;
                    }
                    return;
                }
                return;
            // Any other kind edits the end time, keeping the start from the group's first entry.
            default:
                if (this.activity.reminderGroups.containsKey(this.activity.selectedTag)) {
                    List<DailyReminderTime> group2 = (List) this.activity.reminderGroups.get(this.activity.selectedTag);
                    int start = DailyReminderTime.getStartMillisOfDayOrDefault((DailyReminderTime) group2.get(0));
                    int newStart2 = (hourOfDay * 3600000) + (minute * 60000);
                    HashMap hashMap2 = RemindingTimesActivity.buildWeekMap(start, newStart2, group2);
                    if (RemindingTimesActivity.validateSchedule(this.activity, hashMap2)) {
                        this.activity.selectedTag = RemindingTimesActivity.formatReminderRange((DailyReminderTime) ((Map.Entry) hashMap2.entrySet().iterator().next()).getValue());
                        UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms").updateChildren(hashMap2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
