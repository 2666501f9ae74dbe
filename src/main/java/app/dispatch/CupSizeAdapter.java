/*
 * Lists DrinkEntry cups in a ListView with promo rows mixed in and an optional footer as the last
 * row. The constructor builds the promos from the ad setting and the device country, then rotates
 * them with an index saved in preferences. It also creates the sorted item list, whose kind-0
 * callback redraws the whole list on any change. Promo i sits at position i + min(item count, its
 * step); getItem and getItemId undo that offset. Items are reloaded from AnalyticsLogger state by
 * refresh, by "cps" database events and by account updates; getView reads the mode of the
 * IntakeItemAdapter's activity to choose which controls to show.
 */
package app.dispatch;

import app.intake.listeners.IntakeItemAdapter;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.SortedList;

import com.google.firebase.auth.FirebaseUser;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import app.reminder.Listener;
import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;
import app.format.DayLabelFormatter;
import units.UnitConverter;
import units.UnitType;
import util.ValueUtils;
import app.util2.AppUtils;
import app.work.CupIconRenderer;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import reminder2.ReminderWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public abstract class CupSizeAdapter extends BaseAdapter implements Listener {
    // A promo is shown after the first 1, 3 and 7 items (later promos use the last step).
    public static final int[] PROMO_STEPS = {1, 3, 7};
    /**
     * Filled only in the constructor. Its order sets which promo gets the first slot.
     */
    public final ArrayList promos;
    public final int itemLayoutId;
    /**
     * Adds one trailing row at getCount() - 1, with view type 0.
     */
    public final boolean showFooter;
    /**
     * Kept sorted by DrinkEntry.getIntakeSort through the kind-0 AdapterUpdateCallback.
     */
    public final SortedList items;

    public CupSizeAdapter(IntakeActivity activity, int itemLayoutId, boolean showFooter) {
        this.promos = new ArrayList();
        this.itemLayoutId = itemLayoutId;
        this.showFooter = showFooter;

        ArrayList promos = new ArrayList();
        if (UserData.getShowAds(AnalyticsLogger.getState().data)) {
            // Country comes from the default locale. If that is empty, API 24+ uses the region of
            // the default time zone, with empty or "001" becoming "US"; older devices use "US".
            String country = Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(country)) {
                country = country.toUpperCase(Locale.US);
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    String region = android.icu.util.TimeZone.getRegion(TimeZone.getDefault().getID());
                    if (region.isEmpty() || "001".equals(region)) {
                        region = "US";
                    }
                    country = region.toUpperCase(Locale.US);
                } else {
                    country = "US".toUpperCase(Locale.US);
                }
            }

            boolean isAustria = "AT".equals(country);
            "DE".equals(country);
            boolean isSwitzerland = "CH".equals(country);

            // The first promo is always added when ads are on. Its link depends on whether the
            // country is US or CA. The AT and CH checks below each add one more promo.
            String multipurePromo = (!"US".equals(country) && !"CA".equals(country))
                    ? "https://www.multipure.com/international-markets/?utm_source=app&utm_medium=hydrocoach&utm_campaign=hydrocoach"
                    : "https://www.multipure.com/products/drinking-water-systems/?utm_source=app&utm_medium=hydrocoach&utm_campaign=hydrocoach";

            // Promo ids are fixed negative constants, and getItemId returns them for promo rows.
            promos.add(new PromoItem(-10L, "multipure", multipurePromo, R.layout.lay_multipure_entry));

            if (isAustria) {
                promos.add(new PromoItem(-20L, "makava", "https://www.instagram.com/makava_delighted_ice_tea/", R.layout.lay_makava_entry));
            }
            if (isSwitzerland) {
                promos.add(new PromoItem(-30L, "mikks", "https://mikksdrinks.com/collections/complete?utm_source=App&utm_medium=App&utm_campaign=Trink-App", R.layout.lay_mikks_entry));
            }
        }

        AppPreferences appPreferences = AppPreferences.getInstance(activity);
        // Rotation only applies with two or more promos. The saved index is read lazily from
        // "promoRotationIndex", defaulting to 0. Each construction rotates by index % size and
        // saves the next index. With promos [a, b, c] and a saved index of 1, the list becomes [c,
        // a, b] and 2 is stored, so the leading promo cycles across adapter instances.
        if (promos.size() >= 2) {
            Integer promoRotationIndex = appPreferences.promoRotationIndex;
            SharedPreferences preferences = appPreferences.prefs;
            if (promoRotationIndex == null) {
                appPreferences.promoRotationIndex = preferences.getInt("promoRotationIndex", 0);
            }

            int index = appPreferences.promoRotationIndex;
            int rotated = index % promos.size();
            Collections.rotate(promos, rotated);

            appPreferences.promoRotationIndex = (rotated + 1) % promos.size();
            preferences.edit().putInt("promoRotationIndex", appPreferences.promoRotationIndex).apply();
        }
        this.promos.addAll(promos);

        // Must come last: getCount and getPromoAt read items and promos, so both need to exist
        // before any list call.
        this.items = new SortedList(DrinkEntry.class, new AdapterUpdateCallback(this, 0));
    }

    /**
     * Each inflated row is tagged with its view type as an Integer. A null view, a missing tag or
     * a different type means the recycled view cannot be reused.
     */
    public static boolean tagMismatches(View view, int expected) {
        return view == null || !(view.getTag() instanceof Integer) || ((Integer) view.getTag()) != expected;
    }

    @Override
    public final void onStart2() {
    }

    @Override
    public final void onStop2() {
    }

    @Override
    public final DrinkEntry getItem(int position) {
        // Footer and promo rows have no DrinkEntry. Cup rows subtract the promos placed before
        // them. With 5 items and 2 promos, the promos sit at positions 1 and 4, so position 5
        // skips both and returns items[3].
        int footerIndex = showFooter ? getCount() - 1 : -1;
        if (position == footerIndex || getPromoAt(position) != null) {
            return null;
        }

        int rewind = 0;
        for (int i = 0; i < this.promos.size(); i++) {
            int step = PROMO_STEPS[Math.min(i, 2)];
            int shown = Math.min(this.items.size(), step);
            if (shown + i < position) {
                rewind++;
            }
        }

        // A position past the cups returns null rather than throwing.
        int actualPosition = position - rewind;
        if (actualPosition < this.items.size()) {
            return (DrinkEntry) this.items.get(actualPosition);
        }
        return null;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final void handleEvent(DataSnapshot snapshot) {
        DatabaseReference ref = snapshot.getRef();
        // An empty D() ignores the event; a "cps" match on either ref or ref.getParent() rebuilds the
        // whole list.
        if (!TextUtils.isEmpty(ref.getKey())) {
            if (ref.getKey().equals("cps")) {
                rebuildItems();
            } else if (ref.getParent() != null && !TextUtils.isEmpty(ref.getParent().getKey()) && ref.getParent().getKey().equals("cps")) {
                rebuildItems();
            }
        }
    }

    public final PromoItem getPromoAt(int position) {
        // Promo i is placed after min(item count, step) cups, plus the i promos before it. With 5
        // items, promo 0 sits at 0 + 1 = 1 and promo 1 at 1 + 3 = 4. With no items, promos fill
        // positions 0, 1, and so on.
        for (int i = 0; i < this.promos.size(); i++) {
            int step = PROMO_STEPS[Math.min(i, 2)];
            int shown = Math.min(this.items.size(), step);
            if (i + shown == position) {
                return (PromoItem) this.promos.get(i);
            }
        }
        return null;
    }

    public final void rebuildItems() {
        // Clearing and adding each fire the kind-0 callback, so the list is fully redrawn from the
        // values of AnalyticsLogger's current entryMap.
        SortedList items = this.items;
        items.clear();
        items.addAll(AnalyticsLogger.getState().entryMap.values());
    }

    public final void refresh() {
        // Registers with AnalyticsLogger under the key "CupSizeAdapter" only if that key is not
        // yet taken, so repeated refreshes do not re-register.
        if (!AnalyticsLogger.getInstance().listeners.containsKey("CupSizeAdapter")) {
            AnalyticsLogger.register("CupSizeAdapter", this);
        }
        rebuildItems();
    }

    @Override
    public final int getCount() {
        return this.items.size() + this.promos.size() + (this.showFooter ? 1 : 0);
    }

    @Override
    public final long getItemId(int position) {
        // The footer returns -1. Promo rows return their negative id, and cup rows return the hash
        // of their entry id. hasStableIds relies on these ids being the same for the same row
        // across rebuilds.
        int footerIndex = this.showFooter ? getCount() - 1 : -1;
        if (position != footerIndex) {
            PromoItem promoAt = getPromoAt(position);
            if (promoAt != null) {
                return promoAt.id;
            }
            DrinkEntry amt;
            String id = (amt = getItem(position)) != null ? amt.getId() : null;
            if (id != null) {
                return id.hashCode();
            }
        }
        return -1L;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer is type 0, promo i is type i + 1, and every cup row is promos.size() + 1.
        // With 2 promos that gives types 0 to 3, matching getViewTypeCount.
        int footerIndex = this.showFooter ? getCount() - 1 : -1;
        if (position == footerIndex) {
            return 0;
        }
        PromoItem promoAt = getPromoAt(position);
        return (promoAt != null ? this.promos.indexOf(promoAt) : this.promos.size()) + 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View convertView2 = convertView;
        int viewType = getItemViewType(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            if (tagMismatches(convertView, viewType)) {
                View view = inflater.inflate(R.layout.lay_footer_entry, parent, false);
                view.setTag(Integer.valueOf(viewType));
                return view;
            }
            return convertView2;
        }

        PromoItem promo = getPromoAt(position);
        // Promo rows are inflated from the promo's iconRes layout and are returned without any
        // binding, so a reused view is returned unchanged.
        if (promo != null) {
            boolean mismatches = tagMismatches(convertView, viewType);
            if (mismatches) {
                View promoView = inflater.inflate(promo.iconRes, parent, false);
                promoView.setTag(Integer.valueOf(viewType));
                return promoView;
            }
            return convertView2;
        }

        if (tagMismatches(convertView, this.promos.size() + 1)) {
            convertView2 = inflater.inflate(this.itemLayoutId, parent, false);
            convertView2.setTag(Integer.valueOf(this.promos.size() + 1));
        }
        DrinkEntry amt = getItem(position);
        // Cup binding reads activity state through IntakeItemAdapter, so only subclasses of that
        // type can render cup rows; any other subclass throws ClassCastException here.
        IntakeItemAdapter intakeAdapter = (IntakeItemAdapter) this;
        if (convertView2 != null && amt != null) {
            if (intakeAdapter.activity.mode == 1) {
                // The pro badge is shown only when the user lacks pro features and the cup is a
                // pro cup for the current unit.
                boolean isProCup = !UserData.getHasProFeatures(AnalyticsLogger.getState().data)
                        && DrinkEntry.isProCup(amt, intakeAdapter.activity.unitType);
                convertView2.findViewById(R.id.pro_icon).setVisibility(isProCup ? View.VISIBLE : View.GONE);
            }

            ImageView cupView = (ImageView) convertView2.findViewById(R.id.cup);
            cupView.setImageDrawable(
                    CupIconRenderer.render(intakeAdapter.activity, amt, intakeAdapter.activity.unitType, false, false));
            UnitType unitType = intakeAdapter.activity.unitType;
            int cupTypeId = DrinkEntry.getCupTypeIdSafely(amt, unitType);
            long maxAmount = DrinkEntry.getMaxAmountSafely(amt, unitType);
            long amount = DrinkEntry.getAmountSafely(amt, unitType);
            // The cup icon's image level comes from the matching config's min and max levels,
            // scaled by amount against the cup's maximum.
            AmountCalculator config = WeightSyncHub.getSharedInstance().findConfig(cupTypeId, unitType, amount);
            cupView.setImageLevel(CupIconRenderer.getFillLevel(maxAmount, config.minLevel, config.maxLevel, amount));

            ((TextView) convertView2.findViewById(R.id.cup_amount)).setText(
                    intakeAdapter.activity.unitConverter.format(
                            DrinkEntry.getAmountSafely(amt, intakeAdapter.activity.unitType)));

            View cupEntry = convertView2.findViewById(R.id.cup_entry);
            cupEntry.setTag(amt);
            cupEntry.setOnClickListener(intakeAdapter.activity);
            cupEntry.setVisibility(View.VISIBLE);

            if (intakeAdapter.activity.mode != 2) {
                TextView drinkCoefficient = (TextView) convertView2.findViewById(R.id.drink_coefficient);
                // The hydration percentage is shown only when it differs from 100; for example, 80
                // is shown as "80 %".
                boolean hasHydration = DrinkEntry.getHydrationFactorSafely(amt) != 100;
                drinkCoefficient.setVisibility(hasHydration ? View.VISIBLE : View.GONE);
                if (hasHydration) {
                    drinkCoefficient.setText(DrinkEntry.getHydrationFactorSafely(amt) + " %");
                }
                if (intakeAdapter.activity.mode == 1) {
                    drinkCoefficient.setTag(amt);
                    drinkCoefficient.setOnClickListener(intakeAdapter.activity);
                }
            }

            TextView textView = (TextView) convertView2.findViewById(R.id.cup_title);
            if (intakeAdapter.activity.mode == 2) {
                long dayTargetMillis = AnalyticsLogger.getInstance().getTargetAmount();
                long cupSizeMillis = DrinkEntry.getAmountSafely(amt, intakeAdapter.activity.unitType);
                // Both the daily target and the cup size must be positive; otherwise rendering the
                // row throws.
                if (dayTargetMillis <= 0 || cupSizeMillis <= 0) {
                    throw new RuntimeException("call getIntervalCountPerDayByDefaultCupSize with wrong parameter");
                }
                // Rounded up: 2000 over 250 gives 8 reminders, while 2100 over 250 gives 9.
                int countPerDay = (int) Math.ceil(dayTargetMillis / (double) cupSizeMillis);
                ReminderWindow dayInfo = intakeAdapter.activity.dayInfo;
                long startMillis = dayInfo.getStartOrDefault().getMillis();
                ReminderWindow dayInfo2 = intakeAdapter.activity.dayInfo;
                BaseDateTime end = dayInfo2.windowEnd;
                if (end == null) {
                    // Without a set end, the window ends 75600000 ms (21 hours) after
                    // startOfToday.
                    end = new DateTime(dayInfo2.startOfToday).plusMillis(75600000);
                }
                long intervalMillis = AppUtils.getIntervalTimeSpan(cupSizeMillis, dayTargetMillis, startMillis, end.getMillis());
                textView.setText(String.format(
                        intakeAdapter.activity.getString(R.string.ez_mode_drinking_reminder_message),
                        DayLabelFormatter.formatDuration(intervalMillis),
                        countPerDay));
            } else {
                textView.setText(amt.getTitle());
            }

            if (intakeAdapter.activity.mode == 1) {
                View toggleDefault = convertView2.findViewById(R.id.cup_default);
                toggleDefault.setVisibility(DrinkEntry.getIsFavoriteSafely(amt) ? View.VISIBLE : View.GONE);
                toggleDefault.setTag(amt);
                toggleDefault.setOnClickListener(intakeAdapter.activity);
            } else {
                boolean isSelected;
                IntakeActivity activity = intakeAdapter.activity;
                int activityMode = activity.mode;
                // Mode 3 checks a set of selected ids, mode 4 a single selected id, and any other
                // mode except 1 marks the default cup. INVISIBLE keeps the row's layout the same
                // whether or not it is selected.
                if (activityMode == 3) {
                    isSelected = activity.selectedCupIds.contains(amt.getId());
                } else if (activityMode == 4) {
                    isSelected = ValueUtils.areEqual(amt.getId(), activity.selectedCupId);
                } else {
                    isSelected = ValueUtils.areEqual(amt.getId(), activity.defaultCupSizeId);
                }

                convertView2.findViewById(R.id.cup_selection).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                convertView2.findViewById(R.id.cup_selection_background).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            }
        }
        return convertView2;
    }

    @Override
    public final int getViewTypeCount() {
        // One type for the footer, one per promo, and one shared by all cup rows.
        return this.promos.size() + 2;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final void onUpdate(FirebaseUser account) {
        // An account update reloads the cups from the current state.
        rebuildItems();
    }

    @Override
    public final void onRemove(FirebaseUser account) {
    }
}
