/*
 * Feeds the rows of a home-screen list widget with drink entries taken from the state loaded by
 * AnalyticsLogger. The widget host calls onDataSetChanged, which copies and sorts the entries when
 * that state is loaded, or otherwise registers this object as a Listener under the key
 * "CupSizesRemoteViewService". The listener callbacks then invalidate the list through
 * AppWidgetManager, so the host calls onDataSetChanged again and the rows get built. getCount and
 * getViewAt read the list that refresh produced, and each row carries a fill-in intent for
 * DrinkLogCrudForegroundService; onDestroy removes the registration.
 */
package app.widget;

import app.dashboard.SortComparator;
import app.reminder.AnalyticsLogger;
import app.reminder.Listener;
import app.work.CupIconRenderer;
import app.widget.intent.DrinkLogCrud;

import com.google.firebase.auth.FirebaseUser;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.appwidgets.CupSizesRemoteViewService;
import com.zalrano.hydrocoach.services.DrinkLogCrudForegroundService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.google.common.util.concurrent.ThemeHelpers;

import units.AmountFormatter;
import units.UnitType;

import com.google.firebase.database.DataSnapshot;

import util.ValueUtils;

import app.prefs2.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;

public final class CupSizesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory, Listener {
    /**
     * Id of the widget to refresh. It is INVALID_APPWIDGET_ID when the intent is null or lacks the
     * extra, and then onDataSetChanged never registers for updates.
     */
    public final int appWidgetId;
    public final CupSizesRemoteViewService cupSizesService;
    /**
     * Entries copied in onDataSetChanged; null until the first loaded refresh, which getCount
     * reports as zero rows.
     */
    public ArrayList items;
    public UnitType unitType;
    /**
     * Rebuilt on each loaded refresh; getViewAt creates one lazily from unitType if a row is
     * requested first.
     */
    public AmountFormatter amountFormatter;

    public CupSizesRemoteViewsFactory(CupSizesRemoteViewService service, Intent intent) {
        super();
        this.cupSizesService = service;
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
    public void onStart2() {
        // Invalidating the list makes the widget host call onDataSetChanged, which rereads the
        // loaded state; handleEvent, onStop2 and onUpdate do the same.
        AppWidgetManager.getInstance(this.cupSizesService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.list);
    }

    @Override
    public void onStop2() {
        AppWidgetManager.getInstance(this.cupSizesService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.list);
    }

    @Override
    public void handleEvent(DataSnapshot eventSnapshot) {
        AppWidgetManager.getInstance(this.cupSizesService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.list);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Uses the same key as the registration in onDataSetChanged, so callbacks stop reaching a
        // destroyed factory.
        AnalyticsLogger.unregister("CupSizesRemoteViewService");
    }

    @Override
    public void onUpdate(FirebaseUser account) {
        AppWidgetManager.getInstance(this.cupSizesService.getApplicationContext()).notifyAppWidgetViewDataChanged(this.appWidgetId, R.id.list);
    }

    @Override
    public void onRemove(FirebaseUser account) {
    }

    @Override
    public void onDataSetChanged() {
        // When the state is not loaded and the widget id is valid, the factory registers and
        // waits. items keeps its previous contents, so rows from an earlier refresh stay.
        if (AnalyticsLogger.isLoaded()) {
            this.unitType = UserProfile.getUnitTypeSafely(AnalyticsLogger.getInstance().getUserProfile());
            this.amountFormatter = new AmountFormatter(this.unitType);
            // A new list is built so later changes to entryMap do not change the rows the host
            // reads between refreshes.
            this.items = new ArrayList(AnalyticsLogger.getState().entryMap.values());
            Collections.sort(this.items, new SortComparator(5));
        }
        else if (this.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // data is not there yet, refresh once it arrives
            AnalyticsLogger.register("CupSizesRemoteViewService", this);
        }
    }

    @Override
    public int getCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Positions beyond the current list give null instead of an out-of-range read.
        if (this.items == null || position >= this.items.size()) {
            return null;
        }
        if (this.amountFormatter == null) {
            this.amountFormatter = new AmountFormatter(this.unitType);
        }
        final DrinkEntry item = (DrinkEntry) this.items.get(position);
        RemoteViews remoteViews;
        // The dark widget theme picks the big-text row layout.
        final int layoutRes = ThemeHelpers.isWidgetDarkTheme(this.cupSizesService.getApplicationContext()) ? R.layout.cup_size_widget_item_big_text
                : R.layout.cup_size_widget_item;
        remoteViews = new RemoteViews(this.cupSizesService.getPackageName(), layoutRes);
        if (AppPreferences.getInstance(this.cupSizesService.getApplicationContext()).getUseTransparentWidgetBackground()) {
            remoteViews.setInt(R.id.cup_size_widget_item_root_layout, "setBackgroundResource", R.drawable.transparent_widget_cup_sizes_item_bg);
        }
        // The entry is rendered as a cup icon in the current unit, then passed through toBitmap
        // and toWidgetBitmap before being set on the icon view.
        final Bitmap unfinishedCupBitmap = ValueUtils.toBitmap(CupIconRenderer.render(this.cupSizesService.getApplicationContext(), item, this.unitType, true, false));
        remoteViews.setImageViewBitmap(R.id.cup_size_widget_item_icon, ValueUtils.toWidgetBitmap(unfinishedCupBitmap));
        remoteViews.setTextViewText(R.id.cup_size_widget_item_amount, this.amountFormatter.format(DrinkEntry.getAmountSafely(item, this.unitType)));
        // TextUtils.isEmpty also covers a null title; such rows keep whatever title text the item
        // layout defines.
        if (!TextUtils.isEmpty(item.getTitle())) {
            remoteViews.setTextViewText(R.id.cup_size_widget_item_title, item.getTitle());
        }
        remoteViews.setViewVisibility(R.id.cup_size_widget_item_favorite, DrinkEntry.getIsFavoriteSafely(item) ? View.VISIBLE : View.INVISIBLE);
        // For example, a factor of 80 shows the badge with "80 %", while 100 hides it as
        // INVISIBLE, which keeps its space in the row.
        final int factor = DrinkEntry.getHydrationFactorSafely(item);
        // the hydration factor is only shown when it differs from 100 %
        remoteViews.setViewVisibility(R.id.cup_size_widget_item_hydration_factor, (factor != 100) ? View.VISIBLE : View.INVISIBLE);
        if (factor != 100) {
            remoteViews.setTextViewText(R.id.cup_size_widget_item_hydration_factor, factor + " %");
        }
        // The fill-in intent carries the entry id. The host merges it into the pending intent
        // template set on the list and delivers it to DrinkLogCrudForegroundService when the row
        // is tapped.
        final DrinkLogCrud drinkLog = DrinkLogCrud.createWithDb(9, item.getId());
        final Intent cupSizeIntent = drinkLog.intent;
        cupSizeIntent.setClass(this.cupSizesService.getApplicationContext(), DrinkLogCrudForegroundService.class);
        remoteViews.setOnClickFillInIntent(R.id.cup_size_widget_item_root_layout, cupSizeIntent);
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(this.cupSizesService.getPackageName(), R.layout.drink_logs_widget_loading_view);
    }

    @Override
    public int getViewTypeCount() {
        // getViewAt returns one of two item layouts, and this count covers both.
        return 2;
    }

    @Override
    public long getItemId(int index) {
        // Ids are positions, not entry ids, so they say nothing about which entry a row shows
        // after a re-sort; hasStableIds returning false matches that.
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
