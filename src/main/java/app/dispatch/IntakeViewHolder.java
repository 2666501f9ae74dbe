/*
 * Holds the views of one logged-intake row and handles its clicks. A click on the delete button
 * removes the entry from the owning fragment's list. It then starts a one-time read of that day's
 * totals, passing a re-keyed copy of the entry. Any other click opens CupActivity to edit the
 * entry, with its values passed as extras. Both paths go through clickHandler's target, which must
 * be the diary day fragment.
 */
package app.dispatch;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.google.firebase.auth.FirebaseAuth;

import app.dispatch2.Dispatcher2;
import app.diary.DiaryDayDrinkLogsFragment;
import app.diary.RealtimeListener;
import app.reminder.AnalyticsLogger;
import app.util.ConverterHelper;
import reminder2.ReminderWindow;
import units.UnitType;
import days.DayRepository;
import dates.DateKeys;

public final class IntakeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        Dispatcher2 dispatch = clickHandler;
        // Without a handler, every click is ignored.
        if (dispatch != null) {
            if (view.getId() == R.id.delete_button) {
                // The entry is looked up by the row's current adapter position; if getItem returns
                // null, the click does nothing.
                int adapterPosition = getAdapterPosition();
                // The cast throws unless the handler's target is a DiaryDayDrinkLogsFragment.
                DiaryDayDrinkLogsFragment fragment = (DiaryDayDrinkLogsFragment) dispatch.target;
                IntakeEntry entry = fragment.adapter.getItem(adapterPosition);
                if (entry != null) {
                    EntryListAdapter adapter = fragment.adapter;
                    // Before removal, any selection runnable is taken off the adapter's handler
                    // and the selection is cleared, so neither refers to the removed entry.
                    if (adapter.isSelected(entry)) {
                        SwitchRunnable runnable = adapter.selection;
                        if (runnable != null) {
                            adapter.handler.removeCallbacks(runnable);
                        }
                        adapter.selectedEntry = null;
                    }
                    adapter.sortedEntries.remove(entry);
                    // The copy drops the partner link and id, then takes a fresh key from
                    // push().getKey(). That call makes a unique key on the client without writing
                    // anything.
                    IntakeEntry undoEntry = entry.copyWithoutPartnerAndId().withId(ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), fragment.dataManager.startOfToday).push().getKey());
                    // Reads the totals once, under the key for the day the fragment's window
                    // starts on, and gives the listener the dispatcher and the copy.
                    DayRepository.totalsRef().child(DateKeys.dayKey(fragment.dataManager.startOfToday)).addListenerForSingleValueEvent(new RealtimeListener(0, dispatch, undoEntry));
                }
            } else {
                int adapterPosition = getAdapterPosition();
                DiaryDayDrinkLogsFragment fragment = (DiaryDayDrinkLogsFragment) dispatch.target;
                IntakeEntry entry = fragment.adapter.getItem(adapterPosition);
                if (entry != null) {
                    FragmentActivity activity = fragment.getActivity();
                    ReminderWindow reminderWindow = fragment.dataManager;
                    UnitType unitType2 = AnalyticsLogger.getInstance().getUnitType();
                    Intent intent2 = new Intent(activity, CupActivity.class);
                    // Each value goes through a getter with a fallback, so the edit screen starts
                    // from the stored entry even when fields are missing.
                    intent2.putExtra("com.zalrano.hydrocoach.drinklogdiarydayday", reminderWindow.startOfToday.getMillis());
                    intent2.putExtra("com.zalrano.hydrocoach.drinklogid", entry.getId());
                    intent2.putExtra("com.zalrano.hydrocoach.cuptypeid", IntakeEntry.getCupTypeIdSafely(entry, unitType2));
                    intent2.putExtra("com.zalrano.hydrocoach.themeid", IntakeEntry.getCupThemeIdSafely(entry));
                    intent2.putExtra("com.zalrano.hydrocoach.amount", IntakeEntry.getAmountOrFallback(entry, AnalyticsLogger.getInstance().getUnitType(), 0));
                    intent2.putExtra("com.zalrano.hydrocoach.maxamount", IntakeEntry.getMaxAmountSafely(entry, unitType2));
                    intent2.putExtra("com.zalrano.hydrocoach.hydrationfactor", IntakeEntry.getHydrationFactorSafely(entry));
                    intent2.putExtra("com.zalrano.hydrocoach.color", IntakeEntry.getColorSafely(entry));
                    intent2.putExtra("com.zalrano.hydrocoach.title", entry.getTitle());
                    // An entry with no intake time sends a fixed fallback value instead.
                    intent2.putExtra("com.zalrano.hydrocoach.intaketime", IntakeEntry.getIntakeTimeSafely(entry, -5364666000000L));
                    intent2.putExtra("com.zalrano.hydrocoach.mode", 1);
                    // The row's icon is the shared element for the transition, paired by the
                    // transition name from resources.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view.findViewById(R.id.icon), fragment.getResources().getString(R.string.transition_names_hydrocup));
                    // The activity, not the fragment, starts CupActivity, so the result for code
                    // 1009 arrives in the activity's onActivityResult.
                    fragment.getActivity().startActivityForResult(intent2, 1009, options.toBundle());
                }
            }
        }
    }
    /**
     * The constructor only passes the row view to the superclass, so every field here starts null
     * until assigned.
     */
    public View rowView;
    public TextView titleView;
    public TextView amountView;
    public TextView timeView;
    public TextView dateView;
    public Button deleteButton;
    public ImageView cupImage;
    public ImageView editIcon;

    /**
     * Stays null until assigned after construction, and onClick does nothing while it is null.
     */
    public Dispatcher2 clickHandler;

    public IntakeViewHolder(View view) {
        super(view);
    }
}
