/*
 * Feeds a RecyclerView with the signed-in profile's progress row, a header, and either a
 * placeholder, an action row or one progress row per team member. Members live in a SortedList
 * whose changes go through an AdapterUpdateCallback, and getChallenge maps adapter positions onto
 * the profile or that list. The showSummary flag and an empty list decide whether position 2 is
 * the placeholder (type 4), the link action row (type 2) or the first member (type 1). Database
 * listeners are kept in dataSource/pendingCall and pendingRequests, and release detaches them and
 * empties the list.
 */
package app.adapter;

import app.diary.ItemActionListener;

import app.dispatch.AdapterUpdateCallback;
import app.dispatch.PlaceholderViewHolder;

import app.bridge.TaggedDelegate;


import androidx.core.view.ViewCompat;

import units.AmountFormatter;
import units.UnitType;

import reminder2.Dispatcher2;
import reminder2.ReminderWindow;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.google.firebase.database.Query;

import g6.EnumMappers;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.WeakHashMap;

public final class IntakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Click forwarding for ActionViewHolder reads this through the actionListener delegate; it may
     * be null.
     */
    public final app.dispatch2.Dispatcher2 callbacks;
    public final SortedList itemsList;
    public final UnitType settings;
    public final AmountFormatter volumeFormatter;

    public final ReminderWindow dateRange;

    public final TaggedDelegate actionListener;

    public final ItemActionListener itemClickListener;

    public final LayoutInflater inflater;

    /**
     * Until this is set, getItemCount reports no rows at all.
     */
    public Challenge profile;

    public DatabaseReference dataSource;

    /**
     * This is the reminder2 Dispatcher2, a different type from the app.dispatch2 Dispatcher2 held
     * in callbacks; release removes it from dataSource.
     */
    public Dispatcher2 pendingCall = null;

    /**
     * Keyed by string; each value is a Pair of a DatabaseReference and the ValueEventListener
     * attached to it.
     */
    public final HashMap pendingRequests = new HashMap();

    public Timer timer;
    /**
     * While true, the list shows only three rows and member rows are hidden even if itemsList has
     * entries.
     */
    public boolean showSummary = true;

    public IntakeAdapter(Context context, UnitType unitSystem, ReminderWindow windowDates, app.dispatch2.Dispatcher2 callbacks) {
        this.profile = null;
        this.dataSource = null;
        this.inflater = LayoutInflater.from(context);
        this.settings = unitSystem;
        this.dateRange = windowDates;
        this.volumeFormatter = new AmountFormatter(unitSystem);
        this.callbacks = callbacks;
        // Both listeners wrap this adapter and are shared by every holder created in
        // onCreateViewHolder.
        this.itemClickListener = new ItemActionListener(this, 17);
        this.actionListener = new TaggedDelegate(this, 17);
        this.itemsList = new SortedList(Challenge.class, new AdapterUpdateCallback(this, 1));
    }

    // Position 0 shows the profile, position 1 the header; list items start at 2.
    public final Challenge getChallenge(int position) {
        SortedList list;
        int size;
        if (position == 0) {
            return this.profile;
        }
        if (position == 1 || (size = (list = this.itemsList).size()) == 0) {
            return null;
        }
        int index = position - 2;
        // For example, with three members position 4 maps to index 2, while position 5 gives index
        // 3 and so returns null.
        if (index < 0 || index >= size) {
            return null;
        }
        return (Challenge) list.get(index);
    }

    public final void release() {
        Query store = this.dataSource;
        if (store != null) {
            Dispatcher2 listener = this.pendingCall;
            if (listener != null) {
                store.removeEventListener(listener);
            }
        }
        // The keys are copied first because cancelRequest removes entries from the map being
        // iterated.
        Iterator it = new ArrayList(this.pendingRequests.keySet()).iterator();
        while (it.hasNext()) {
            cancelRequest((String) it.next());
        }
        this.itemsList.clear();
    }

    public final void cancelRequest(String str) {
        Pair pair = (Pair) this.pendingRequests.get(str);
        if (pair != null) {
            // The entry is dropped even when one half of the pair is null; only a complete pair
            // gets its listener detached.
            this.pendingRequests.remove(str);
            if (pair.first == null || pair.second == null) {
                return;
            }
            ((DatabaseReference) pair.first).removeEventListener((ValueEventListener) pair.second);
        }
    }

    @Override
    public final int getItemCount() {
        if (this.profile == null) {
            return 0;
        }
        // Three rows with the summary on: profile, header, placeholder. With it off and four
        // members the count is 2 + 4 = 6, positions 2 to 5 being members 0 to 3.
        if (this.showSummary) {
            return 3;
        }
        int size = this.itemsList.size();
        if (size == 0) {
            // An empty list still gives three rows, the third being the link action row.
            return 3;
        }
        return 2 + size;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 1) {
            return 3;
        }
        if (position == 2 && this.showSummary) {
            return 4;
        }
        // Position 0 falls through to type 1, so the profile is drawn with the same member layout.
        return (position == 2 && this.itemsList.size() == 0) ? 2 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            ProgressItemHolder progressItemHolder = (ProgressItemHolder) holder;
            Challenge item = getChallenge(position);
            long intakeSafely = 0;
            // Intake counts only if the last update falls inside the current day's span. Otherwise the
            // row shows 0.
            if (item != null && item.getLastUpdated() != null && this.dateRange != null && this.dateRange.nextWindow.contains(item.getLastUpdated())) {
                intakeSafely = Challenge.getIntakeSafely(item, 0L);
            }
            long targetSafely = Challenge.getTargetSafely(item, this.settings);
            // The ratio is rounded and clamped to 0..100: intake 750 against target 2000 gives
            // 37.5, rounded to 38; intake 2500 gives 125, shown as 100.
            int percentage = (int) Math.max(0L, Math.min(100L, Math.round((double) intakeSafely / targetSafely * 100.0d)));
            String nameSafely = Challenge.getNameSafely(item);
            TextView textView = progressItemHolder.nameText;
            textView.setText(nameSafely);
            TextView textView2 = progressItemHolder.intakeText;
            StringBuilder sb = new StringBuilder();
            AmountFormatter amountFormatter = this.volumeFormatter;
            sb.append(amountFormatter.format(intakeSafely));
            sb.append(" ");
            sb.append(textView2.getContext().getString(R.string.progress_team, amountFormatter.format(targetSafely)));
            textView2.setText(sb.toString());
            TextView textView3 = progressItemHolder.percentText;
            textView3.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(percentage)));
            ProgressBar progressBar = progressItemHolder.progressBar;
            progressBar.setMax(100);
            progressBar.setProgress(percentage);
            // The hint is VISIBLE (0) only once intake reaches the target; otherwise INVISIBLE
            // (4), which keeps its layout space.
            progressItemHolder.hintView.setVisibility(intakeSafely < targetSafely ? 4 : 0);
            ImageView imageView = progressItemHolder.avatarImage;
            if (item != null) {
                // Transition names are keyed on the user id so a shared-element transition can
                // match this row's avatar and name.
                String imageTransitionName = "image_" + item.getUserId();
                ViewCompat.setTransitionName(imageView, imageTransitionName);
                ViewCompat.setTransitionName(textView, "name_" + item.getUserId());
            }
            Context context = imageView.getContext();
            RequestManager requestManager = Glide.with(context);
            String imageLink = item == null ? null : item.getImageLink();
            // With a null item the load is given a null link; the ic_avatar placeholder, automatic
            // disk caching and center crop apply to every load.
            requestManager.load(imageLink).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_avatar).centerCrop()).into(imageView);
            return;
        }
        if (itemViewType == 3) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            int size = this.itemsList.size();
            // The count is the list size even while showSummary hides member rows; with four
            // members this reads the team_members text followed by "(4)", formatted in the default
            // locale.
            headerViewHolder.headerText.setText(String.format(Locale.getDefault(), "%s (%d)", headerViewHolder.headerText.getContext().getString(R.string.team_members), Integer.valueOf(size)));
            return;
        }
        if (itemViewType == 2) {
            ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
            Challenge profile = this.profile;
            Uri dynamicLinkOrNull = Challenge.getDynamicLinkOrNull(profile);
            TextView textView4 = actionViewHolder.linkText;
            // Shows the profile's dynamic link, or the placeholder string when there is none.
            textView4.setText(dynamicLinkOrNull == null ? textView4.getContext().getString(R.string.team_link_placeholder) : dynamicLinkOrNull.toString());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = this.inflater;
        if (viewType == 3) {
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.item_team_header, viewGroup, false));
        }
        if (viewType == 1) {
            return new ProgressItemHolder(layoutInflater.inflate(R.layout.item_team_member, viewGroup, false), this.itemClickListener);
        }
        if (viewType == 2) {
            return new ActionViewHolder(layoutInflater.inflate(R.layout.item_team_action, viewGroup, false), this.actionListener);
        }
        // The placeholder row gets a plain PlaceholderViewHolder; nothing is bound to it in
        // onBindViewHolder.
        if (viewType == 4) {
            View view = layoutInflater.inflate(R.layout.item_team_placeholder, viewGroup, false);
            PlaceholderViewHolder placeholderViewHolder = new PlaceholderViewHolder(view);
            TextView placeholderText = (TextView) view.findViewById(R.id.header_text);
            return placeholderViewHolder;
        }
        // Any type other than 1 to 4 is rejected with an IllegalArgumentException.
        throw new IllegalArgumentException(EnumMappers.appendIndex(viewType, "wrong view type: "));
    }

}
