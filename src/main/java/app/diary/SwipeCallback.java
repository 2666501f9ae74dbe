package app.diary;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.EntryListAdapter;
import app.dispatch.SwitchRunnable;
import app.widget.intent.DrinkLogCrud;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

/**
 * Swipe handling of the diary's drink list: rows that may be edited swipe left or right over a red
 * strip with the delete icon; a swiped drink is deleted and its row offers the undo for a while.
 */
public final class SwipeCallback extends ItemTouchHelper.Callback {

    public final DiaryDayDrinkLogsFragment fragment;

    public SwipeCallback(DiaryDayDrinkLogsFragment diaryDayDrinkLogsFragment) {
        this.fragment = diaryDayDrinkLogsFragment;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The same value fills both the low byte and the next byte: 12 gives (12 << 8) | 12 =
        // 3084. Rows that are not editable get 0.
        int i = this.fragment.adapter.isActionAllowed(viewHolder.getAdapterPosition()) ? 12 : 0;
        return (i << 8) | i;
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int adapterPosition = viewHolder.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, seen while a row is removed or rebound. Nothing is drawn
        // then.
        if (adapterPosition == -1 || !this.fragment.adapter.isActionAllowed(adapterPosition)) {
            return;
        }
        View view = viewHolder.itemView;
        if (dX < 0.0f) {
            // The background covers only the uncovered strip: right edge 1080 and dX -200 give 880
            // to 1080.
            this.fragment.backgroundDrawable.setBounds(view.getRight() + ((int) dX), view.getTop(), view.getRight(), view.getBottom());
        } else if (dX > 0.0f) {
            this.fragment.backgroundDrawable.setBounds(view.getLeft(), view.getTop(), view.getLeft() + ((int) dX), view.getBottom());
        }
        if (dX != 0.0f) {
            this.fragment.backgroundDrawable.draw(canvas);
        }
        int bottom = view.getBottom() - view.getTop();
        // Centres the icon vertically: a 120 px row and a 48 px icon put it 36 px below the row
        // top.
        int top = view.getTop() + ((bottom - this.fragment.iconSize) / 2);
        if (dX < 0.0f) {
            int right = view.getRight() - this.fragment.iconMargin;
            this.fragment.deleteIcon.setBounds(right - this.fragment.iconSize, top, right, this.fragment.iconSize + top);
        } else if (dX > 0.0f) {
            int left = view.getLeft() + this.fragment.iconMargin;
            this.fragment.deleteIcon.setBounds(left, top, left + this.fragment.iconSize, this.fragment.iconSize + top);
        }
        if (dX != 0.0f) {
            this.fragment.deleteIcon.draw(canvas);
        }
        // The recycler library's default drawing lifts the dragged item above its siblings and
        // moves it by dX and dY. It runs after the strip and icon, whose bounds use the
        // untranslated edges plus dX.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows are not dragged (no drag flags).
        return false;
    }

    /**
     * The swiped drink is deleted from the day (DrinkLogCrud, with the day's total) and its row
     * turns into the undo row (EntryListAdapter.isSelected: red, with its undo button, which
     * IntakeViewHolder answers by writing the drink back). After three seconds SwitchRunnable
     * kind 0 takes the row out of the list. A row still waiting from an earlier swipe leaves the
     * list first.
     */
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        EntryListAdapter adapter = this.fragment.adapter;
        IntakeEntry entry = adapter.getItem(viewHolder.getAdapterPosition());
        if (entry == null || !this.fragment.host.canEdit()) {
            return;
        }
        if (adapter.selection != null) {
            adapter.handler.removeCallbacks(adapter.selection);
            adapter.selection.run();
        }
        adapter.selectedEntry = entry;
        adapter.notifyItemChanged(adapter.indexOf(entry));
        adapter.selection = new SwitchRunnable(adapter, 0);
        adapter.handler.postDelayed(adapter.selection, 3000);

        // Caller 22 is the diary, as for the floating button's intake screen.
        DrinkLogCrud deleter = DrinkLogCrud.deleteIntent(22, this.fragment.dataManager.startOfToday.getMillis(),
                UserProfile.getUnitTypeSafely(this.fragment.host.getProfile()), entry, true);
        deleter.intent.putExtra("drinklogcrud.drinklog.daytotal", this.fragment.host.getTime());
        deleter.startService(this.fragment.getActivity().getApplicationContext());
    }
}
