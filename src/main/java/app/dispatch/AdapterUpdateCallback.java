/*
 * Bridges a SortedList to one of two adapters, chosen once by `kind`. Kind 0 serves a
 * CupSizeAdapter over DrinkEntry items, and every change there redraws the whole list. Any other
 * kind serves an IntakeAdapter over Challenge items: changes are forwarded as range notifications
 * shifted by two positions, and inserts and removals also switch the TeamFragment behind the
 * adapter's Dispatcher2 to its content. The compare and sameness methods set, per kind, the sort
 * order and how the list matches old and new items.
 */
package app.dispatch;

import android.text.TextUtils;

import androidx.recyclerview.widget.SortedList;

import app.dispatch2.Dispatcher2;
import app.team.TeamFragment;
import app.adapter.IntakeAdapter;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

public final class AdapterUpdateCallback extends SortedList.Callback {
    /**
     * Selects the branch in every callback. 0 means target is a CupSizeAdapter holding DrinkEntry
     * items; any other value means an IntakeAdapter holding Challenge items. If target has the
     * wrong class, the first callback fails with ClassCastException.
     */
    public final int kind;
    public final Object target;

    public AdapterUpdateCallback(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        switch (this.kind) {
            case 0:
                ((CupSizeAdapter) this.target).notifyDataSetChanged();
                return;
            default:
                ((IntakeAdapter) this.target).notifyItemMoved(fromPosition + 2, toPosition + 2);
                return;
        }
    }

    @Override
    public final void onInserted(int position, int count) {
        switch (this.kind) {
            case 0:
                ((CupSizeAdapter) this.target).notifyDataSetChanged();
                return;
            default:
                IntakeAdapter intakeAdapter = (IntakeAdapter) this.target;
                intakeAdapter.notifyItemRangeInserted(position + 2, count);
                Dispatcher2 dispatcher2 = intakeAdapter.callbacks;
                // When a Dispatcher2 is attached, its target must be a TeamFragment; it is told to
                // show its content after rows are added. Without a Dispatcher2 only the adapter is
                // notified.
                if (dispatcher2 != null) {
                    ((TeamFragment) dispatcher2.target).showTeamContent();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onRemoved(int position, int count) {
        switch (this.kind) {
            case 0:
                ((CupSizeAdapter) this.target).notifyDataSetChanged();
                return;
            default:
                IntakeAdapter intakeAdapter = (IntakeAdapter) this.target;
                intakeAdapter.notifyItemRangeRemoved(position + 2, count);
                Dispatcher2 dispatcher2 = intakeAdapter.callbacks;
                // Removals switch the team screen the same way as inserts.
                if (dispatcher2 != null) {
                    ((TeamFragment) dispatcher2.target).showTeamContent();
                    return;
                }
                return;
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                DrinkEntry drinkEntry = (DrinkEntry) first;
                DrinkEntry drinkEntry2 = (DrinkEntry) second;
                // A null entry, or a null sort key on either entry, compares as equal.
                if (drinkEntry == null || drinkEntry2 == null || drinkEntry.getIntakeSort() == null || drinkEntry2.getIntakeSort() == null) {
                    return 0;
                }
                return drinkEntry.getIntakeSort().compareTo(drinkEntry2.getIntakeSort());
            default:
                Challenge challenge = (Challenge) first;
                Challenge challenge2 = (Challenge) second;
                // Progress is intake divided by target as a rounded percentage, clamped at 0. For
                // example, 1500 of 2000 gives 75. Both challenges use the adapter's settings for
                // getTargetSafely.
                int max = (int) Math.max(0L, Math.round(((double) Challenge.getIntakeSafely(challenge, 0L) / Challenge.getTargetSafely(challenge, ((IntakeAdapter) this.target).settings)) * 100.0d));
                int max2 = (int) Math.max(0L, Math.round(((double) Challenge.getIntakeSafely(challenge2, 0L) / Challenge.getTargetSafely(challenge2, ((IntakeAdapter) this.target).settings)) * 100.0d));
                // On equal percentages, a challenge that is null or has no name sorts before a
                // named one. Two unnamed ones are equal; otherwise names compare lexically.
                if (max == max2) {
                    boolean z = challenge == null || challenge.getName() == null;
                    boolean z2 = challenge2 == null || challenge2.getName() == null;
                    if (z && z2) {
                        return 0;
                    }
                    if (z) {
                        return -1;
                    }
                    if (z2) {
                        return 1;
                    }
                    return challenge.getName().compareTo(challenge2.getName());
                }
                // Higher percentages sort first.
                return max < max2 ? 1 : -1;
        }
    }

    @Override
    public final boolean areContentsTheSame(Object first, Object second) {
        switch (this.kind) {
            case 0:
                DrinkEntry drinkEntry = (DrinkEntry) first;
                DrinkEntry drinkEntry2 = (DrinkEntry) second;
                // A null on either side is never the same. Otherwise isSameExceptId decides, so a
                // differing id alone does not count as changed content.
                return drinkEntry != null && drinkEntry2 != null && drinkEntry.isSameExceptId(drinkEntry2);
            default:
                Challenge challenge = (Challenge) first;
                Challenge challenge2 = (Challenge) second;
                // Two nulls count as the same and a single null does not; areItemsTheSame below
                // keeps the same rule.
                if (challenge == null && challenge2 == null) {
                    return true;
                }
                return (challenge == null || challenge2 == null || !challenge.areContentsTheSame(challenge2)) ? false : true;
        }
    }

    @Override
    public final boolean areItemsTheSame(Object first, Object second) {
        switch (this.kind) {
            case 0:
                DrinkEntry drinkEntry = (DrinkEntry) first;
                DrinkEntry drinkEntry2 = (DrinkEntry) second;
                // Entries match by id. TextUtils.equals also treats two null ids as equal, but a
                // null entry never matches.
                return drinkEntry != null && drinkEntry2 != null && TextUtils.equals(drinkEntry.getId(), drinkEntry2.getId());
            default:
                Challenge challenge = (Challenge) first;
                Challenge challenge2 = (Challenge) second;
                if (challenge == null && challenge2 == null) {
                    return true;
                }
                // Challenges match by user id, so a challenge whose progress changed is treated as
                // the same item updated, not removed and re-added.
                return (challenge == null || challenge2 == null || !TextUtils.equals(challenge.getUserId(), challenge2.getUserId())) ? false : true;
        }
    }

    @Override
    public final void onChanged(int position, int count) {
        switch (this.kind) {
            case 0:
                ((CupSizeAdapter) this.target).notifyDataSetChanged();
                return;
            default:
                ((IntakeAdapter) this.target).notifyItemRangeChanged(position + 2, count);
                return;
        }
    }
}
