/*
 * Feeds the rows of a home-screen list widget with the logged drinks held in AnalyticsLogger's
 * loaded state, one row per intake entry, in the map's iteration order and unsorted. When the
 * state is loaded, onDataSetChanged copies the entries, unit type and formatter. Otherwise it
 * registers this object as a Listener under "DrinkLogsRemoteViewService", so a later callback can
 * invalidate the widget and trigger another refresh. getViewAt draws each entry as a cup icon with
 * its time, hydrating amount, factor and title, and attaches a delete intent for
 * DrinkLogCrudForegroundService to its item_right view; onDestroy removes the registration.
 */
package app.widget;

import androidx.core.content.ContextCompat;
import app.reminder.AnalyticsLogger;
import app.reminder.Listener;
import app.sync.AmountCalculator;
import app.work.CupIconRenderer;
import app.widget.intent.DrinkLogCrud;

import app.format.DayLabelFormatter;

import com.google.firebase.auth.FirebaseUser;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.appwidgets.DrinkLogsRemoteViewService;
import com.zalrano.hydrocoach.services.DrinkLogCrudForegroundService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.google.common.util.concurrent.ThemeHelpers;

import units.AmountFormatter;
import units.UnitType;

import com.google.firebase.database.DataSnapshot;

import util.ValueUtils;

import app.prefs2.AppPreferences;

import java.util.ArrayList;

public final class DrinkLogsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory, Listener {
    /**
     * INVALID_APPWIDGET_ID when the intent is null or has no appWidgetId extra; then no listener
     * is registered.
     */
    public final int appWidgetId;
    public final DrinkLogsRemoteViewService drinkLogsService;
    /**
     * Entries copied from intakeMap; null before the first loaded refresh, which makes getCount
     * return zero.
     */
    public ArrayList items;
    public UnitType unitType;
    public AmountFormatter amountFormatter;

    public DrinkLogsRemoteViewsFactory(DrinkLogsRemoteViewService service, Intent intent) {
        super();
        this.drinkLogsService = service;
        this.items = null;
        this.unitType = UnitType.DEFAULT;
        this.amountFormatter = null;
        if (intent != null) {
            this.appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        } else {
            this.appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        }
    }

    @Override
    public void handleEvent(DataSnapshot eventSnapshot) {
        // Invalidating the list makes the host call onDataSetChanged again, so the rows are
        // rebuilt from the current state.
        AppWidgetManager.getInstance(this.drinkLogsService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.list);
    }

    @Override
    public void onStart2() {
        AppWidgetManager.getInstance(this.drinkLogsService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.list);
    }

    @Override
    public void onStop2() {
        AppWidgetManager.getInstance(this.drinkLogsService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.noDrinkLogsTextView);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Same key as in onDataSetChanged, so the logger stops calling back into this factory.
        AnalyticsLogger.unregister("DrinkLogsRemoteViewService");
    }

    @Override
    public void onUpdate(FirebaseUser account) {
        AppWidgetManager.getInstance(this.drinkLogsService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.list);
    }

    @Override
    public void onRemove(FirebaseUser account) {
    }

    @Override
    public void onDataSetChanged() {
        // When the state is not loaded, items keeps its old contents and a valid widget waits for
        // a listener callback instead.
        if (AnalyticsLogger.isLoaded()) {
            this.unitType = UserProfile.getUnitTypeSafely(AnalyticsLogger.getInstance().getUserProfile());
            this.amountFormatter = new AmountFormatter(this.unitType);
            // A copy keeps the rows fixed until the next refresh even if intakeMap changes.
            this.items = new ArrayList(AnalyticsLogger.getState().intakeMap.values());
        }
        else if (this.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // data is not there yet, refresh once it arrives
            AnalyticsLogger.register("DrinkLogsRemoteViewService", this);
        }
    }

    @Override
    public int getCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Out-of-range positions yield null rather than an exception from the list.
        if (this.items == null || position >= this.items.size()) {
            return null;
        }
        if (this.amountFormatter == null) {
            this.amountFormatter = new AmountFormatter(this.unitType);
        }
        final int layoutRes = ThemeHelpers.isWidgetDarkTheme(this.drinkLogsService.getApplicationContext()) ? R.layout.drink_logs_widget_item_big_text : R.layout.drink_logs_widget_item;
        final RemoteViews remoteViews = new RemoteViews(this.drinkLogsService.getPackageName(), layoutRes);
        if (AppPreferences.getInstance(this.drinkLogsService.getApplicationContext()).getUseTransparentWidgetBackground()) {
            // With the transparent preference, the row root gets the white_a80 colour as its
            // background colour.
            remoteViews.setInt(R.id.drinkLogItemRootLayout, "setBackgroundColor", ContextCompat.getColor(this.drinkLogsService.getApplicationContext(), R.color.white_a80));
        }
        final IntakeEntry item = (IntakeEntry) this.items.get(position);
        final UnitType unit = this.unitType;
        // Each id getter may return -1, and the lines below replace that with a theme or a cup
        // type.
        final int cupThemeId = IntakeEntry.getCupThemeIdSafely(item);
        final int cupTypeId = IntakeEntry.getCupTypeIdSafely(item, unit);
        final long maxAmount = IntakeEntry.getMaxAmountSafely(item, unit);
        final long amountOrDefault = IntakeEntry.getAmountOrDefault(item, unit);
        final int color = IntakeEntry.getColorSafely(item);
        // a missing theme falls back to theme 10
        final int themeId = (cupThemeId == -1) ? 10 : cupThemeId;
        // a missing cup type is derived from the amount
        final int typeId = (cupTypeId == -1)
                ? AmountCalculator.findCupTypeIdByAmount(amountOrDefault, unit, themeId, AmountCalculator.resolveCupTypeId(8020, themeId, 8020))
                : cupTypeId;
        // The icon is drawn from theme, type, max amount, amount and colour in the current unit,
        // then converted for the widget the same way as the cup sizes rows.
        final Bitmap unfinishedCupBitmap = ValueUtils.toBitmap(CupIconRenderer.createCupDrawable(this.drinkLogsService.getApplicationContext(), unit, themeId, typeId, maxAmount, amountOrDefault, color));
        remoteViews.setImageViewBitmap(R.id.imageView, ValueUtils.toWidgetBitmap(unfinishedCupBitmap));
        remoteViews.setTextViewText(R.id.text1, DayLabelFormatter.formatTime(IntakeEntry.getIntakeTimeSafely(item, System.currentTimeMillis()), this.drinkLogsService.getApplicationContext()));
        final int factor = IntakeEntry.getHydrationFactorSafely(item);
        final long amount = IntakeEntry.getAmountOrDefault(item, this.unitType);
        // Only a factor of exactly 100 shows the raw amount and removes the factor badge with
        // GONE.
        if (factor == 100) {
            remoteViews.setTextViewText(R.id.text2, this.amountFormatter.format(amount));
            remoteViews.setViewVisibility(R.id.hydrationFactorTextView, View.GONE);
        }
        else {
            // Long arithmetic multiplies before dividing, so 250 at 80 % shows 200, and 333 at 90
            // % shows 299, the fraction of 29970 / 100 being dropped.
            remoteViews.setTextViewText(R.id.text2, this.amountFormatter.format(amount * factor / 100L));
            // The badge here has no space before the percent sign, as in "80%".
            remoteViews.setTextViewText(R.id.hydrationFactorTextView, String.valueOf(factor) + "%");
            remoteViews.setViewVisibility(R.id.hydrationFactorTextView, View.VISIBLE);
        }
        final String title = item.getTitle();
        // Visibility is set in both branches, so an empty or null title removes the view and a
        // present one shows it.
        if (TextUtils.isEmpty(title)) {
            remoteViews.setViewVisibility(R.id.drinkLogEntryTitle, View.GONE);
        }
        else {
            remoteViews.setTextViewText(R.id.drinkLogEntryTitle, title);
            remoteViews.setViewVisibility(R.id.drinkLogEntryTitle, View.VISIBLE);
        }
        // Tapping item_right sends this delete request, built from the entry, the unit and the
        // current time, to DrinkLogCrudForegroundService; the rest of the row gets no fill-in
        // intent.
        final DrinkLogCrud deleter = DrinkLogCrud.deleteIntent(9, System.currentTimeMillis(), this.unitType, item, true);
        final Intent i = deleter.intent;
        i.setClass(this.drinkLogsService.getApplicationContext(), DrinkLogCrudForegroundService.class);
        remoteViews.setOnClickFillInIntent(R.id.item_right, i);
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(this.drinkLogsService.getPackageName(), R.layout.drink_logs_widget_loading_view);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two item layouts chosen by theme in getViewAt.
        return 2;
    }

    @Override
    public long getItemId(int index) {
        // Positions serve as ids, and hasStableIds is false, so an id does not follow an entry
        // between refreshes.
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
