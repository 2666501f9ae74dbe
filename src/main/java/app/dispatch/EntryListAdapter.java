/*
 * Shows intake entries in a RecyclerView, kept ordered in a SortedList and followed by one
 * placeholder row at the end. setEntries replaces the whole list and the unit settings at once.
 * During that replace the updating flag mutes the per-item change hooks, and one full refresh
 * follows. addOrUpdate inserts a single entry, or replaces one matched by id. Binding turns an
 * entry into an amount title, an optional hydration line, a note and partner line, a cup icon
 * filled to the entry's level, and a time. One entry can be marked selected, and its row then
 * shows only a delete button.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import app.dispatch2.Dispatcher2;
import app.format.DayLabelFormatter;
import app.handlers.ProfileStore;
import app.list.ListChangeCallback;
import app.bratevel.BrateVelProvider;
import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;
import units.AmountFormatter;
import units.UnitType;
import util.ValueUtils;
import app.work.CupIconRenderer;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import reminder2.ReminderWindow;

import java.util.Collection;

public final class EntryListAdapter extends RecyclerView.Adapter implements ListChangeCallback {
    /**
     * Application context, used for string and drawable lookups while binding; the inflater
     * instead comes from the activity passed in.
     */
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Built only in setEntries, and onBindViewHolder formats with it, so setEntries must run
     * before any entry row is bound.
     */
    public AmountFormatter formatter;
    public final ReminderWindow repository;
    /**
     * Also assigned only in setEntries; addOrUpdate and binding read it for amounts and cup
     * lookups.
     */
    public UnitType settings;
    public boolean enabled;
    /**
     * Overwritten in the constructor from the device's 12/24-hour setting and used when formatting
     * the intake time.
     */
    public boolean is24Hour = true;
    public final Handler handler = new Handler();

    public SwitchRunnable  selection=null;
    /**
     * Entry whose row is in delete mode; isSelected matches it by id, so a fresh copy of the same
     * entry stays selected.
     */
    public IntakeEntry selectedEntry= null;
    public final SortedList sortedEntries;
    public final Dispatcher2 clickListener;
    /**
     * True only inside setEntries, where the on* hooks stay silent so the clear and addAll send no
     * item-level notifications.
     */
    public boolean updating = false;

    public EntryListAdapter(ReminderWindow repository, FragmentActivity activity, boolean enabled, Dispatcher2 clickListener) {
        this.context = activity.getApplicationContext();
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(activity);
        this.repository = repository;
        this.enabled = enabled;
        this.is24Hour = DateFormat.is24HourFormat(activity);

        // The SortedList orders its entries through this callback, which is handed this adapter.
        IntakeSortCallback comparator = new IntakeSortCallback(this, this, 0);
        sortedEntries = new SortedList(IntakeEntry.class, comparator);
    }

    /**
     * Returns the adapter position of an entry, or -1. SortedList.indexOf stays correct during a
     * batched update (merged and not yet merged items).
     */
    public int indexOf(IntakeEntry entry) {
        return sortedEntries.indexOf(entry);
    }

    @Override
    public void onMoved(int fromPos, int toPos) {
        // Each on* hook forwards one change to the RecyclerView, unless a bulk replace is running.
        if (updating) return;
        notifyItemMoved(fromPos, toPos);
    }

    @Override
    public void onChanged(int position) {
        if (updating) return;
        notifyItemChanged(position);
    }

    @Override
    public void onRemoved(int position) {
        if (updating) return;
        notifyItemRemoved(position);
    }

    @Override
    public void onInserted(int position) {
        if (updating) return;
        notifyItemInserted(position);
    }

    public void addOrUpdate(IntakeEntry entry) {
        // Entries without an id cannot be matched later, and entries whose amount resolves to 0
        // are not listed, so both are dropped.
        if (entry.getId() == null) return;
        long amount = IntakeEntry.getAmountOrFallback(entry, settings, 0);
        if (amount == 0L) return;
        // Linear scan by id, so an object with the same id but other fields is still found.
        // Example: list [a1, b2] and an entry with id b2 give position 1 and updateItemAt; id c3
        // gives -1 and add.
        int position = -1;
        for (int i = 0; i < sortedEntries.size(); i++) {
            String id = ((IntakeEntry) sortedEntries.get(i)).getId();
            if (ValueUtils.areEqual(id, entry.getId())) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            // Adding is not allowed while the list is reporting a change (SortedList.add throws),
            // which guards against being called re-entrantly from a callback.
            sortedEntries.add(entry);
        } else {
            // Per SortedList, updateItemAt replaces the item and moves it if it now sorts
            // elsewhere.
            sortedEntries.updateItemAt(position, entry);
        }
    }

    public IntakeEntry getItem(int position) {
        // Negative positions such as RecyclerView.NO_POSITION give null; positions at or past size
        // are not guarded, so isActionAllowed and onBindViewHolder test the placeholder position
        // first.
        if (position < 0) {
            return null;
        }
        return (IntakeEntry) sortedEntries.get(position);
    }

    @Override
    public int getItemCount() {
        // One row per entry plus the trailing placeholder. Three entries give a count of 4, with
        // the placeholder at position 3; an empty list shows the placeholder alone.
        int count = 0;
        if (sortedEntries != null) {
            count = sortedEntries.size();
            if (sortedEntries != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 selects the placeholder layout in onCreateViewHolder; entry rows get the
        // default type from super, which is 0.
        if (sortedEntries != null) {
            // the extra last row is the placeholder
            return position == sortedEntries.size()
                    ? 1
                    : super.getItemViewType(position);
        }
        return super.getItemViewType(position);
    }

    public boolean isSelected(IntakeEntry entry) {
        // Both entries must be non-null, and the comparison is by id only.
        return selectedEntry != null
                && entry != null
                && ValueUtils.areEqual(entry.getId(), selectedEntry.getId());
    }

    public boolean isActionAllowed(int position) {
        // No action is allowed on the placeholder row or on the row currently in delete mode.
        if (sortedEntries != null && position == sortedEntries.size()) {
            return false;
        }
        if (isSelected(getItem(position))) {
            return false;
        }
        // Not allowed while any partner connection is in send state 10
        IntakeEntry entry = getItem(position);
        if (entry == null || entry.getPartnerConnectionSendState() == null) {
            return true;
        }
        // A single partner connection in send state 10 blocks the action, whatever the other
        // states are; entries without a state map are allowed.
        for (PartnerSendState state : entry.getPartnerConnectionSendState().values()) {
            if (state.getSendState().intValue() == 10) {
                return false;
            }
        }
        return true;
    }

    public void setEntries(Collection entries, UnitType settings) {
        // updating is set before clear and addAll so the on* hooks stay silent; the one
        // notifyDataSetChanged then redraws every row, including the placeholder.
        updating = true;
        this.settings = settings;
        // A new formatter is built each time so it matches the settings just passed in.
        this.formatter = new AmountFormatter(settings);
        sortedEntries.clear();
        // A null collection leaves the list empty, so only the placeholder shows.
        if (entries != null) {
            sortedEntries.addAll(entries);
        }
        updating = false;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (sortedEntries == null) {
            return;
        }
        // The placeholder row has nothing to bind.
        if (sortedEntries != null && position == sortedEntries.size()) {
            return;
        }
        IntakeViewHolder vh = (IntakeViewHolder) holder;
        IntakeEntry entry = getItem(position);
        BrateVelProvider brateVelProvider = ProfileStore.findProvider(entry.getFromPartnerConnection());
        // set background - selected
        if (isSelected(entry)) {
            // A selected row shows only the delete button on a fixed background color and returns
            // early, so none of the content views below are refreshed for it.
            int selectedColor = 0xFFFF0049;
            vh.itemView.setBackgroundColor(selectedColor);
            vh.rowView.setVisibility(View.GONE);
            vh.deleteButton.setVisibility(View.VISIBLE);
            return;
        } else {
            // Non-selected rows must reset background and visibility, because a recycled holder
            // may come from a selected row.
            vh.itemView.setBackgroundResource(0);
            vh.rowView.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.GONE);
        }

        // The title is the amount after the hydration factor.
        String title = formatter.format(IntakeEntry.getAmountWithFactorOrFallback(entry, settings, 0));
        vh.titleView.setText(title);
        int factor = IntakeEntry.getHydrationFactorSafely(entry);
        TextView amountView = vh.amountView;

        // The factor line appears only when the factor differs from 100. Example: a factor of 80
        // gives text of the form 80% plus the resource string plus the raw amount.
        if (factor == 100) {
            amountView.setVisibility(View.GONE);
        } else {
            // show
            String hydrationText = String.valueOf(factor) + "% " + context.getString(2131952550) + " " + formatter.format(IntakeEntry.getAmountOrFallback(entry, settings, 0));
            amountView.setText(hydrationText);
            amountView.setVisibility(View.VISIBLE);
        }

        String entryNote = entry.getTitle();
        TextView timeView = vh.timeView;
        boolean hasNote = !TextUtils.isEmpty(entryNote);
        // timeView carries the note and the partner name. With both it shows note followed by the
        // name in parentheses, with one it shows just that one, and with neither the view is
        // hidden.
        if (!hasNote && brateVelProvider == null) {
            timeView.setVisibility(View.GONE);
        } else {
            if (hasNote && brateVelProvider != null) {
                timeView.setText(entryNote + " " + "(" + brateVelProvider.getDisplayName() + ")");
            } else if (brateVelProvider != null) {
                timeView.setText(brateVelProvider.getDisplayName());
            } else if (hasNote) {
                timeView.setText(entryNote);
            }
            timeView.setVisibility(View.VISIBLE);
        }

        // load icon if sync'd by partner
        ImageView iconView = vh.editIcon;
        // The partner icon appears only when the entry's partner connection maps to a provider.
        if (brateVelProvider != null) {
            iconView.setImageResource(brateVelProvider.getIcon24dp());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        UnitType usedSettings = settings;
        int themeId = IntakeEntry.getCupThemeIdSafely(entry);
        int cupType = IntakeEntry.getCupTypeIdSafely(entry, usedSettings);
        long maxCapacity = IntakeEntry.getMaxAmountSafely(entry, usedSettings);
        long displayAmount = IntakeEntry.getAmountOrDefault(entry, usedSettings);
        int cupColor = IntakeEntry.getColorSafely(entry);
        // a missing theme is drawn with theme 10, the cup type lookup still gets the raw theme id
        int drawThemeId = themeId == -1 ? 10 : themeId;
        // Without a stored cup type, one is chosen from the displayed amount, with a fallback
        // resolved from the raw theme id.
        if (cupType == -1) {
            int fallback = AmountCalculator.resolveCupTypeId(8020, themeId, 8020);
            cupType = AmountCalculator.findCupTypeIdByAmount(displayAmount, usedSettings, themeId, fallback);
        }

        // The drawable is built with the derived cup type and the drawing theme.
        LayerDrawable level = CupIconRenderer.createCupDrawable(context, usedSettings, drawThemeId, cupType,
                maxCapacity, displayAmount, cupColor);
        ImageView cupImageView = vh.cupImage;
        cupImageView.setImageDrawable(level);

        // The fill-level range comes from the config of the same, possibly derived, cup type.
        AmountCalculator calc = WeightSyncHub.getSharedInstance().findConfig(cupType, settings, null);
        // The fill level uses the entry's max amount, the config's min and max level, and the
        // amount with fallback 0. It is applied after setImageDrawable so it reaches the new
        // drawable.
        int drawableLevel = CupIconRenderer.getFillLevel(IntakeEntry.getMaxAmountSafely(entry, settings),
                calc.minLevel, calc.maxLevel, IntakeEntry.getAmountOrFallback(entry, settings, 0));
        cupImageView.setImageLevel(drawableLevel);

        // An entry without an intake time shows the current time.
        long intakeTime = IntakeEntry.getIntakeTimeSafely(entry, System.currentTimeMillis());
        String intakeDateTime = DayLabelFormatter.formatTime(intakeTime, is24Hour);
        TextView dateView = vh.dateView;
        dateView.setText(intakeDateTime);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
        LayoutInflater inflater = this.inflater;
        int layoutId;
        // Type 1 from getItemViewType gets the placeholder holder, with no views wired.
        if (type == 1) {
            layoutId = 2131624035;
            View view = inflater.inflate(layoutId, group, false);
            PlaceholderViewHolder placeHolderHolder = new PlaceholderViewHolder(view);
            return placeHolderHolder;
        }

        //not placeholder
        layoutId = 2131624034;
        View view = inflater.inflate(layoutId, group, false);
        IntakeViewHolder holder = new IntakeViewHolder(view);
        // The row and the delete button both send clicks to the holder, which carries the shared
        // click listener.
        holder.clickHandler = clickListener;
        holder.rowView = view.findViewById(2131427869);
        holder.titleView = (TextView) view.findViewById(2131427425);
        holder.amountView = (TextView) view.findViewById(2131427804);
        holder.timeView = (TextView) view.findViewById(2131428473);
        holder.dateView = (TextView) view.findViewById(2131428463);
        holder.cupImage = (ImageView) view.findViewById(2131427813);
        holder.deleteButton = (Button) view.findViewById(2131428543);
        holder.editIcon = (ImageView) view.findViewById(2131427752);
        holder.rowView.setOnClickListener(holder);
        holder.deleteButton.setOnClickListener(holder);
        return holder;
    }
}
