/*
 * Caches values from the single SharedPreferences file "hydro_coach_pref_v4" in nullable fields: a
 * getter reads the preference only while its field is null, then answers from the field, and
 * setters update the field and write through with apply(). Per-widget choices live in SparseArray
 * and SparseIntArray caches keyed by widget id, where id 0 is handled without touching caches or
 * storage. Daily counters compare a stored last-day timestamp with today's start of day and reset
 * to zero when the day changed. Once a field is cached, writes to the same file made outside this
 * object are not seen through it. One shared instance comes from getInstance.
 */
package app.prefs2;

import app.drink.DrinkTypes;

import app.util3.AppHelper;

import app.bratevel.PartnerConnector;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.analytics.AnalyticsUser;

import app.model.ProductSku;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;

import g6.EnumMappers;

import util.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public final class AppPreferences {
   /**
    * Set once by getInstance and then reused.
    */
   public static volatile AppPreferences instance;
   /**
    * Nullable wrappers: null means the preference has not been read yet, not that it is false or
    * zero.
    */
   public Boolean needsInitialDataSync = null;
   public Boolean useCustomSound = null;
   /** When the last partner sync before a reminder started (PartnerConnectionLastActualDataSyncStarted). */
   public Long partnerConnectionLastActualDataSyncStarted = null;
   /** Weather sync retries in a row (autoWeatherSyncRetries). */
   public Integer autoWeatherSyncRetries = null;
   /** The system's notification permission dialog was shown once (notificationPermissionSystemDialogShown). */
   public Boolean notificationPermissionSystemDialogShown = null;
   /** The next drink tip of the reminder (reminderTipTextIndex). */
   public Integer reminderTipTextIndex = null;
   /** The permanent notification's first channel has been replaced (permaNotiChannelImportanceBugFixed). */
   public Boolean permaNotiChannelImportanceBugFixed = null;
   /**
    * Null is both "unread" and "nothing stored", so with no stored path every getRingTonePath call
    * reads the preferences again.
    */
   public String ringTonePath = null;
   /**
    * Widget id to a list of three cup size ids, padded with "-1".
    */
   public SparseArray<ArrayList<String>> proPieCupSizeCache = null;
   /**
    * Widget id to the chosen cup size id; "-1" or empty means no choice.
    */
   public SparseArray<String> widget1x1CupSizeCache = null;
   /**
    * Widget id to the raw page index 0..2, before DrinkTypes mapping.
    */
   public SparseIntArray viewFlipperPageCache = null;
   /**
    * Like the other nullable fields, each of these is filled on first read and kept in step by its
    * setter.
    */
   public Integer reminderPopupCount = null;
   public Integer reminderPopupIndex = null;
   public Integer drinkReminderPopupSnoozeCount = null;
   public Boolean reminderPopupFlag = null;
   public Integer reminderPopupValue = null;
   public Integer goalReachedLaunchCount = null;
   public Integer whyAdsLaunchCount = null;
   public Integer whyAdsTodayLaunchCount = null;
   public Integer proDiscountLaunchCount = null;
   public Integer proDiscountTodayLaunchCount = null;
   public ProDiscount proDiscount = null;
   public Set proSkuIds = null;
   public Long proCheckedAt = null;
   public Integer proLaunchCount = null;
   public Long proPromoLastShownAt = null;
   /** The promo shown first in the intake grid next time (cached "promoRotationIndex"). */
   public Integer promoRotationIndex = null;
   public Boolean proPromoFlag = null;
   public Integer subscribeLaunchCount = null;
   public Integer appLaunchCount = null;
   /**
    * Checkout counts keyed by sku id, loaded per sku on demand.
    */
   public HashMap<String, Integer> checkoutTotalCounts = null;
   public Boolean checkoutFlag = null;
   public Long checkoutAt = null;
   public Boolean purchaseFlag = null;
   /** Purchases were restored once with RevenueCat (cached "restoredPurchasesWithRevenueCatProgrammatically"). */
   public Boolean restoredPurchasesWithRevenueCat = null;
   public Integer usageCount = null;
   public Integer usageValue = null;
   public Integer daysInUse = null;
   public Long lastDayInUse = null;
   public Long firstDayInUse = null;
   public Boolean protectAppFlag = null;
   public Integer protectAppWarningOpenCount = null;
   public Integer protectAppWarningCloseCount = null;
   public String feedbackText = null;
   public Boolean feedbackFlag = null;
   public Boolean likeAppDialogYesPressed = null;
   public Boolean likeAppDialogNoPressed = null;
   public Integer feedbackDialogsShowCount = null;
   public Integer daysInUseAtLastFeedbackDialogs = null;
   public Boolean ratingDialogRatePressed = null;
   public Boolean dislikeDialogSubmitPressed = null;
   public Boolean launchedTeam = null;
   // cache of the "launchedAchievements" preference (the achievements section was opened); null until read
   public Boolean unusedFlagG = null;
   public Boolean teamFlag = null;
   /** Caches of "localManualDrinkInputTodayCount", "localManualDrinkInputCount", "askedNotificationPermission" and "teamPromoDialogShown"; null until read. */
   public Integer manualDrinkInputTodayCount = null;
   public Integer manualDrinkInputCount = null;
   public Boolean askedNotificationPermission = null;
   public Boolean teamPromoDialogShown = null;
   /**
    * Starts as an empty set rather than null, unlike the other caches.
    */
   public Set fcmSentNotifications = new HashSet<>();
   /** The drawer shows the partner-app entry ("showSceltaNav"); read on first use. */
   public Boolean showPartnerNav = null;
   /** The printable challenge promo: when it was shown last and how often. */
   public Long printableChallengePromoLastShown = null;
   public Integer printableChallengePromoCount = null;
   /** The printable challenge's shop page was opened from the promo. */
   public Boolean printableChallengeShopClicked = null;
   public Integer appThemeId = null;
   public Integer appWidgetThemeId = null;
   public Integer appNotificationThemeId = null;
   public Integer themeValue = null;
   public Boolean useTransparentWidgetBackground = null;
   public Integer widgetValue = null;
   public Boolean widgetFlag = null;
   public Boolean widgetOptionFlag = null;
   public Boolean widgetStyleFlag = null;
   public Boolean widgetLayoutFlag = null;
   public Integer syncValue = null;
   public Long syncAt = null;
   public Boolean syncFlag = null;
   public Integer syncCount = null;
   public Boolean lockAlsoYesterday = null;
   public Boolean reverseDiaryDrinksSortOrder = null;
   public String protectAppWarningLastInteracted = null;
   public Boolean protectAppWarningShowNeverAgain = null;
   public Integer currentDiaryPieContentPageIndex = null;
   public Long oneShotSaleLastShownAt = null;
   public Set<String> consumedOneShotSales = null;
   public ProDiscount lastActiveDiscount = null;
   /**
    * Mode 0 is Context.MODE_PRIVATE.
    */
   public final SharedPreferences prefs;

   static {
      ValueUtils.makeLogTag(AppPreferences.class.getSimpleName());
      instance = null;
   }

   public AppPreferences(Context context) {
      final String name = "hydro_coach_pref_v4";
      this.prefs = context.getSharedPreferences(name, 0);
   }

   /**
    * The static method is synchronized on the class, so the null check and construction already
    * run under the class lock; the inner block reenters that same lock. The application context is
    * kept so a passed Activity is not retained.
    */
   public static synchronized AppPreferences getInstance(Context context) {
      if (AppPreferences.instance == null) {
         synchronized(AppPreferences.class) {
            AppPreferences.instance = new AppPreferences(context.getApplicationContext());
         }
      }

      return AppPreferences.instance;
   }

   /**
    * Widget 0 gets a fresh list of three "-1" that is not cached. Otherwise a cached list with
    * three or more entries is returned as is, a partial one is padded, and a missing one is parsed
    * from the stored ";"-joined string. Example: stored "12;7" gives ["12","7","-1"].
    */
   public ArrayList<String> getProPieCupSizeIds(int widgetId) {
      if (widgetId == 0) {
         ArrayList<String> defaultIds = new ArrayList<>();
         defaultIds.add("-1");
         defaultIds.add("-1");
         defaultIds.add("-1");
         return defaultIds;
      } else {
         ArrayList<String> cached;
         if (this.proPieCupSizeCache == null) {
            this.proPieCupSizeCache = new SparseArray<>();
            cached = null;
         } else {
            cached = (ArrayList<String>)this.proPieCupSizeCache.get(widgetId, null);
         }

         // The cached list itself is returned, so a caller that changes it also changes the cache.
         if (cached != null && cached.size() >= 3) {
            return cached;
         } else {
            ArrayList<String> ids;
            // A cached list with one or two entries is padded in place rather than read again from
            // storage.
            if (cached != null && cached.size() != 0) {
               ids = cached;
            } else {
               ids = new ArrayList<>();
               StringBuilder keyBuilder = new StringBuilder();
               keyBuilder.append("WidgetProPieCupSizeIds");
               keyBuilder.append(widgetId);
               // Key is the prefix followed by the widget id, e.g. "WidgetProPieCupSizeIds5".
               String stored = this.prefs.getString(keyBuilder.toString(), null);
               if (!TextUtils.isEmpty(stored)) {
                  String[] parts = stored.split(";");

                  for (String part : parts) {
                     if (!TextUtils.isEmpty(stored)) {
                        ids.add(part);
                     }
                  }
               }
            }

            // Pad to three entries with the "no cup" id
            if (ids.size() < 3) {
               int size = ids.size();

               // The size is taken before the loop because the list grows inside it. With one
               // entry the loop runs 3-1=2 times and ends at three; testing ids.size() each pass
               // would stop after one add.
               for (int i = 0; i < 3 - size; ++i) {
                  ids.add("-1");
               }
            }

            // Even an all-"-1" list is cached, so later calls for this widget skip storage.
            this.proPieCupSizeCache.put(widgetId, ids);
            return ids;
         }
      }
   }

   public int getViewFlipperPage(int widgetId) {
      if (widgetId == 0) {
         // Widget 0 answers with the default page without reading or creating the cache.
         return DrinkTypes.DEFAULT_PAGE;
      } else {
         if (this.viewFlipperPageCache == null) {
            this.viewFlipperPageCache = new SparseIntArray();
         }

         // The default -1 marks a missing cache entry; anything outside 0..2 also forces a read
         // from storage.
         int page = this.viewFlipperPageCache.get(widgetId, -1);
         if (page < 0 || page > 2) {
            String key = EnumMappers.appendIndex(widgetId, "WidgetViewFlipperCurrentPage");
            page = this.prefs.getInt(key, -1);
            // An unset or out-of-range stored value becomes page index 0, which is then cached.
            if (page < 0 || page > 2) {
               page = 0;
            }
            this.viewFlipperPageCache.put(widgetId, page);
         }

         // The cache holds the raw index 0..2, which is mapped through DrinkTypes only on
         // return. Widget 0 skips the cache entirely.
         return DrinkTypes.fromIndex(page);
      }
   }

   /**
    * Reading through getCheckoutTotalCount first loads the stored count, so stored 2 becomes 3
    * rather than 1. The key "begin<skuId>CheckoutTotalCount" matches the one the getter reads.
    */
   public void incrementCheckoutTotalCount(ProductSku sku) {
      int count = this.getCheckoutTotalCount(sku) + 1;
      if (this.checkoutTotalCounts == null) {
         this.checkoutTotalCounts = new HashMap<>();
      }

      this.checkoutTotalCounts.put(sku.skuId, count);
      SharedPreferences.Editor editor = this.prefs.edit();

      StringBuilder keyBuilder = new StringBuilder();
      keyBuilder.append("begin");
      keyBuilder.append(sku.skuId);
      keyBuilder.append("CheckoutTotalCount");
      editor.putInt(keyBuilder.toString(), count).apply();
   }


   /**
    * The stored count is loaded before the first increment, so the cycle carries over between
    * launches.
    */
   public void incrementFeedbackDialogsShowCount() {
      if (this.feedbackDialogsShowCount == null) {
         this.feedbackDialogsShowCount = this.prefs.getInt("feedbackDialogsShowCount", 0);
      }

      // Counter wraps back to 0 after 21
      int count = this.feedbackDialogsShowCount;
      // Values cycle through 0..21: 20 becomes 21, and 21 becomes -1 here and then 0 after the +1.
      if (count >= 21) {
         count = -1;
      }

      this.feedbackDialogsShowCount = count + 1;
      this.prefs.edit().putInt("feedbackDialogsShowCount", this.feedbackDialogsShowCount).apply();
   }

   /**
    * Write-only: the key is the placement id that AppHelper returns for 10 plus "_TodayCount", and
    * no field caches it.
    */
   public void setTodayCount(int value) {
      SharedPreferences.Editor editor = this.prefs.edit();

      String adPlacementId = AppHelper.getAdPlacementId(10);
      String key = adPlacementId.concat("_TodayCount");
      editor.putInt(key, value).apply();

   }

   // Setter for drinkReminderPopupSnoozeCount
   public void setDrinkReminderPopupSnoozeCount(int snoozeCount) {
      // The field is set first, so later getters on this object see the value even before the
      // asynchronous apply() reaches disk.
      this.drinkReminderPopupSnoozeCount = snoozeCount;

      SharedPreferences.Editor prefsEditor = this.prefs.edit();
      String prefKey = "currentDrinkReminderPopupSnoozeCount";

      // Apply the snooze count change in SharedPreferences
      prefsEditor.putInt(prefKey, snoozeCount).apply();
   }

   /**
    * Counts calendar days on which this runs, not 24-hour spans. The first run stores
    * firstDayInUse and, because the sentinel's day differs from today, raises daysInUse from 0 to
    * 1. Later runs on the same day change nothing, and a run after a gap of several days adds only
    * one.
    */
   public void updateDaysInUse() {
      long now = System.currentTimeMillis();
      // -5364666000000L marks a day that was never recorded
      if (this.firstDayInUse == null) {
         this.firstDayInUse = this.prefs.getLong("firstDayInUse", -5364666000000L);
      }

      // firstDayInUse is written once, only while it still holds the sentinel.
      long previousDay = this.firstDayInUse;
      if (previousDay == -5364666000000L) {
         this.firstDayInUse = now;
         this.prefs.edit().putLong("firstDayInUse", now).apply();
      }

      if (this.lastDayInUse == null) {
         this.lastDayInUse = this.prefs.getLong("lastDayInUse", -5364666000000L);
      }

      // The previous last day must be taken before lastDayInUse is overwritten with now, or the
      // day comparison would always match.
      previousDay = this.lastDayInUse;
      this.lastDayInUse = now;
      this.prefs.edit().putLong("lastDayInUse", now).apply();
      // Both instants are cut to the start of their day in the default time zone before comparing.
      if (!(new DateTime(previousDay)).withTimeAtStartOfDay().isEqual((new DateTime(now)).withTimeAtStartOfDay())) {
         // getDaysInUse loads the stored count first if it is not yet cached.
         this.daysInUse = this.getDaysInUse() + 1;
         this.prefs.edit().putInt("daysInUse", this.daysInUse).apply();
      }

   }

   public void setDaysInUseAtLastFeedbackDialogs(int days) {
      this.daysInUseAtLastFeedbackDialogs = days;
      this.prefs.edit().putInt("daysInUseAtLastFeedbackDialogs", days).apply();
   }

   /** Records that the first use (intro and daily goal) has been completed. */
   public void completeFirstUse() {
      this.prefs.edit().putBoolean("firstUseCompleted", true).apply();
   }

   public void setNeedsInitialDataSync(boolean isNeeded) {
      this.needsInitialDataSync = isNeeded;
      this.prefs.edit().putBoolean("needsInitialDataSync", isNeeded).apply();
   }

   /**
    * Uncached; the key has the form "<partnerTransactionType>_<readable type>_enabled".
    */
   public void setPartnerTransactionTypeEnabled(String partnerTransactionType, int transactionType, boolean enabled) {
      this.prefs.edit().putBoolean(partnerTransactionType + "_" + PartnerConnector.getReadablePartnerTransactionType(transactionType) + "_enabled", enabled).apply();
   }

   /**
    * The field and the preference get the same millisecond timestamp.
    */
   public void updateProPromoLastShownAt() {
      this.proPromoLastShownAt = System.currentTimeMillis();
      this.prefs.edit().putLong("ProPromoLastShownAt", this.proPromoLastShownAt).apply();
   }

   /**
    * Widget 0 is ignored. An empty id or "-1" clears both the cache entry and the stored key, so
    * the getter then falls back to "-1".
    */
   public void setWidget1x1CupSizeId(int widgetId, String cupSizeId) {
      if (widgetId == 0) {
         return;
      }

      if (!TextUtils.isEmpty(cupSizeId) && !ValueUtils.areEqual(cupSizeId, "-1")) {
         if (this.widget1x1CupSizeCache == null) {
            this.widget1x1CupSizeCache = new SparseArray<>();
         }

         this.widget1x1CupSizeCache.put(widgetId, cupSizeId);

         this.prefs.edit().putString("Widget1x1CupSizeId" + widgetId, cupSizeId).apply();
      } else {
         if (this.widget1x1CupSizeCache != null) {
            this.widget1x1CupSizeCache.delete(widgetId);
         }

         this.prefs.edit().remove("Widget1x1CupSizeId" + widgetId).apply();
      }
   }

   // Setter for Widget Pro Pie Cup Size IDs
   public void setWidgetProPieCupSizeIds(ArrayList<String> cupSizeIds, int widgetId) {
      if (widgetId == 0) {
         return; // Return early if widgetId is 0
      }

      // Remove the data if cupSizeIds is empty or null
      if (cupSizeIds == null || cupSizeIds.size() == 0) {
         if (this.proPieCupSizeCache != null) {
            this.proPieCupSizeCache.remove(widgetId);
         }
         this.prefs.edit().remove("WidgetProPieCupSizeIds" + widgetId).apply();
      } else {
         // If cupSizeIds has less than 3 items, add more "-1" values
         int requiredSize = 3;
         int currentSize = cupSizeIds.size();
         if (currentSize < requiredSize) {
            // Size is captured before padding for the same reason as in the getter. Example: ["4"]
            // gets two "-1" and is stored as "4;-1;-1".
            int deficit = currentSize;
            for (int i = 0; i < requiredSize - deficit; i++) {
               cupSizeIds.add("-1");
            }
         }

         // Join the ids with ';'
         StringBuilder sizeBuilder = new StringBuilder();
         for (int i = 0; i < cupSizeIds.size(); i++) {
            sizeBuilder.append(cupSizeIds.get(i));
            if (i < cupSizeIds.size() - 1) {
               sizeBuilder.append(";");
            }
         }

         // Cache the cupSizeIds
         if (this.proPieCupSizeCache == null) {
            this.proPieCupSizeCache = new SparseArray<>();
         }
         this.proPieCupSizeCache.put(widgetId, cupSizeIds);

         // Save to SharedPreferences
         this.prefs.edit().putString(EnumMappers.appendIndex(widgetId, "WidgetProPieCupSizeIds"), sizeBuilder.toString()).apply();
      }
   }

   /**
    * Widget 0 is ignored.
    */
   public void setWidgetViewFlipperCurrentPage(int appWidgetId, int page) {
      if (appWidgetId == 0) {
         return;
      }

      // Cache the page index
      if (this.viewFlipperPageCache == null) {
         this.viewFlipperPageCache = new SparseIntArray();
      }
      // The page is stored in its index form, which getViewFlipperPage reads back and maps with
      // DrinkTypes.fromIndex; an index outside 0..2 is later read back as 0.
      this.viewFlipperPageCache.put(appWidgetId, DrinkTypes.toIndex(page));

      // Save the new value in preferences
      this.prefs.edit().putInt(EnumMappers.appendIndex(appWidgetId, "WidgetViewFlipperCurrentPage"), DrinkTypes.toIndex(page)).apply();
   }

   // Get launch stats for the app
   public AnalyticsUser getLaunchStatistics() {
      // Each of the seven counts is loaded lazily on first use. The today count for the pro
      // discount can reset itself to 0 and write storage as a side effect of this call.
      int daysInUse = this.getDaysInUse();
      int appLaunchCount = this.getAppLaunchCount();

      int proLaunchCount;
      if (this.proLaunchCount == null) {
         this.proLaunchCount = this.prefs.getInt("proLaunchCount", 0);
      }
      proLaunchCount = this.proLaunchCount;

      int proDiscountLaunchCount;
      if (this.proDiscountLaunchCount == null) {
         this.proDiscountLaunchCount = this.prefs.getInt("proDiscountLaunchCount", 0);
      }
      proDiscountLaunchCount = this.proDiscountLaunchCount;
      int proDiscountTodayLaunchCount = this.getProDiscountTodayLaunchCount();
      int whyAdsLaunchCount = this.getWhyAdsLaunchCount();

      if (this.goalReachedLaunchCount == null) {
         this.goalReachedLaunchCount = this.prefs.getInt("goalReachedLaunchCount", 0);
      }
      int goalReachedLaunchCount = this.goalReachedLaunchCount;

      return new AnalyticsUser(daysInUse, appLaunchCount, proLaunchCount, proDiscountLaunchCount, proDiscountTodayLaunchCount, whyAdsLaunchCount, goalReachedLaunchCount);
   }

   // Get the app launch count
   public final int getAppLaunchCount() {
      if (this.appLaunchCount == null) {
         this.appLaunchCount = this.prefs.getInt("appLaunchCount", 0);
      }
      return this.appLaunchCount;
   }

   // Get the app theme ID and convert it to a corresponding value
   public final int getAppThemeId() {
      // -1 when unset; the cached raw value goes through EnumMappers.toSourceValue on every call.
      if (this.appThemeId == null) {
         this.appThemeId = this.prefs.getInt("appThemeId", -1);
      }
      return EnumMappers.toSourceValue(this.appThemeId);
   }

   // Get the checkout total count for a given product SKU
   public final int getCheckoutTotalCount(ProductSku sku) {
      if (this.checkoutTotalCounts == null) {
         this.checkoutTotalCounts = new HashMap<>();
      }

      // A stored count of 0, or no stored count, is cached as 0, so storage is read once per sku.
      Integer totalCount = this.checkoutTotalCounts.get(sku.skuId);
      if (totalCount == null) {
         String prefKey = "begin" + sku.skuId + "CheckoutTotalCount";
         totalCount = this.prefs.getInt(prefKey, 0);
         this.checkoutTotalCounts.put(sku.skuId, totalCount);
      }
      return totalCount;
   }

   // Get the ringtone path, with caching
   public final String getRingTonePath() {
      if (this.ringTonePath == null) {
         // Only a non-null stored path ends the repeated reads.
         this.ringTonePath = this.prefs.getString("RingTonePath", null);
      }
      return this.ringTonePath;
   }

   // Get the number of days the app has been in use
   public final int getDaysInUse() {
      // 0 until updateDaysInUse has counted a day.
      if (this.daysInUse == null) {
         this.daysInUse = this.prefs.getInt("daysInUse", 0);
      }
      return this.daysInUse;
   }

   // Check if dislike dialog submit button was pressed
   public final boolean getDislikeDialogSubmitPressed() {
      if (this.dislikeDialogSubmitPressed == null) {
         this.dislikeDialogSubmitPressed = this.prefs.getBoolean("dislikeDialogSubmitPressed", false);
      }
      return this.dislikeDialogSubmitPressed;
   }

   // Check if user has launched the team feature
   public final boolean getLaunchedTeam() {
      if (this.launchedTeam == null) {
         this.launchedTeam = this.prefs.getBoolean("launchedTeam", false);
      }
      return this.launchedTeam;
   }

   // Check if "like app" dialog's "NO" was pressed
   public final boolean getLikeAppDialogNoPressed() {
      if (this.likeAppDialogNoPressed == null) {
         this.likeAppDialogNoPressed = this.prefs.getBoolean("likeAppDialogNoPressed", false);
      }
      return this.likeAppDialogNoPressed;
   }

   // Check if "like app" dialog's "YES" was pressed
   public final boolean getLikeAppDialogYesPressed() {
      if (this.likeAppDialogYesPressed == null) {
         this.likeAppDialogYesPressed = this.prefs.getBoolean("likeAppDialogYesPressed", false);
      }
      return this.likeAppDialogYesPressed;
   }

   // Check if the app needs initial data sync
   public final boolean getNeedsInitialDataSync() {
      if (this.needsInitialDataSync == null) {
         this.needsInitialDataSync = this.prefs.getBoolean("needsInitialDataSync", false);
      }
      return this.needsInitialDataSync;
   }

   // Get the OAuth access token for the given key
   public final String getOauthAccessToken(String keyPrefix) {
      // Uncached: each call reads storage; null when nothing is stored.
      String key = keyPrefix + "_oauth_access_token";
      return this.prefs.getString(key, null);
   }

   // Get the OAuth user ID for the given key
   public final String getOauthUserId(String keyPrefix) {
      String key = keyPrefix + "_oauth_user_id";
      return this.prefs.getString(key, null);
   }

   /**
    * Uncached; key "<prefix>_offset_from_utc_millis", 0 when unset.
    */
   public final int getOffsetFromUtcMillis(String keyPrefix) {
      String key = keyPrefix + "_offset_from_utc_millis";
      return this.prefs.getInt(key, 0);
   }

   /**
    * The last-day timestamp is read from storage on each call, never cached. On a new day,
    * including the first call ever, today's date is stored and the count set to 0 before the lazy
    * load, so a stale cached count is never returned. This method only reads or resets the counter
    * and never raises it.
    */
   public final int getProDiscountTodayLaunchCount() {
      long currentTimeMillis = System.currentTimeMillis();
      long proDiscountLastDayLaunched = this.prefs.getLong("proDiscountLastDayLaunched", -5364666000000L);

      DateTime proDiscountLastDate = new DateTime(proDiscountLastDayLaunched).withTimeAtStartOfDay();
      DateTime currentDate = new DateTime(currentTimeMillis).withTimeAtStartOfDay();

      // Reset the daily counter on a new day
      if (!proDiscountLastDate.isEqual(currentDate)) {
         this.prefs.edit().putLong("proDiscountLastDayLaunched", currentTimeMillis).apply();
         this.proDiscountTodayLaunchCount = 0;
         this.prefs.edit().putInt("proDiscountTodayLaunchCount", 0).apply();
      }

      if (this.proDiscountTodayLaunchCount == null) {
         this.proDiscountTodayLaunchCount = this.prefs.getInt("proDiscountTodayLaunchCount", 0);
      }

      return this.proDiscountTodayLaunchCount;
   }

   public final int getProtectAppWarningCloseCount() {
      if (this.protectAppWarningCloseCount == null) {
         // The stored key differs from the field name: "ProtectAppWarningCloseCountInDiaryDayPie".
         this.protectAppWarningCloseCount = this.prefs.getInt("ProtectAppWarningCloseCountInDiaryDayPie", 0);
      }

      return this.protectAppWarningCloseCount;
   }

   public final int getProtectAppWarningOpenCount() {
      if (this.protectAppWarningOpenCount == null) {
         // Stored under "ProtectAppWarningOpenCountInDiaryDayPie".
         this.protectAppWarningOpenCount = this.prefs.getInt("ProtectAppWarningOpenCountInDiaryDayPie", 0);
      }

      return this.protectAppWarningOpenCount;
   }

   public final boolean getRatingDialogRatePressed() {
      if (this.ratingDialogRatePressed == null) {
         this.ratingDialogRatePressed = this.prefs.getBoolean("ratingDialogRatePressed", false);
      }

      return this.ratingDialogRatePressed;
   }

   /**
    * Uncached. The id's DrinkTypes index picks the key: 0 gives "reminderTextIndexFirst", 1 gives
    * "reminderTextIndexOnSchedule", and 2, 3 or 4 give "reminderTextIndexPassed". Any other index
    * returns 0 without reading storage.
    */
   public final int getReminderTextIndex(int reminderTypeId) {
      int index = DrinkTypes.toIndex(reminderTypeId);
      if (index != 0) {
         if (index != 1) {
            switch (index) {
               case 2:
                  break;
               case 3:
                  break;
               case 4:
                  return this.prefs.getInt("reminderTextIndexPassed", 0);
               default:
                  return 0;
            }

            return this.prefs.getInt("reminderTextIndexPassed", 0);
         } else {
            return this.prefs.getInt("reminderTextIndexOnSchedule", 0);
         }
      } else {
         return this.prefs.getInt("reminderTextIndexFirst", 0);
      }
   }

   public final int getSubscribeLaunchCount() {
      if (this.subscribeLaunchCount == null) {
         this.subscribeLaunchCount = this.prefs.getInt("subscribeLaunchCount", 0);
      }

      return this.subscribeLaunchCount;
   }

   public final boolean getUseCustomSound() {
      if (this.useCustomSound == null) {
         // The key is capitalized: "UseCustomSound".
         this.useCustomSound = this.prefs.getBoolean("UseCustomSound", false);
      }

      return this.useCustomSound;
   }

   public final boolean getUseTransparentWidgetBackground() {
      if (this.useTransparentWidgetBackground == null) {
         this.useTransparentWidgetBackground = this.prefs.getBoolean("useTransparentWidgetBackground", false);
      }

      return this.useTransparentWidgetBackground;
   }

   public final int getWhyAdsLaunchCount() {
      if (this.whyAdsLaunchCount == null) {
         this.whyAdsLaunchCount = this.prefs.getInt("whyAdsLaunchCount", 0);
      }

      return this.whyAdsLaunchCount;
   }

   public final int getWhyAdsTodayLaunchCount() {
      // Same daily reset as getProDiscountTodayLaunchCount, using "whyAdsLastDayLaunched" and
      // "whyAdsTodayLaunchCount".
      long currentTimeMillis = System.currentTimeMillis();
      long whyAdsLastDayLaunched = this.prefs.getLong("whyAdsLastDayLaunched", -5364666000000L);

      DateTime whyAdsLastDate = new DateTime(whyAdsLastDayLaunched).withTimeAtStartOfDay();
      DateTime currentDate = new DateTime(currentTimeMillis).withTimeAtStartOfDay();

      // Reset the daily counter on a new day
      if (!whyAdsLastDate.isEqual(currentDate)) {
         this.prefs.edit().putLong("whyAdsLastDayLaunched", currentTimeMillis).apply();
         this.whyAdsTodayLaunchCount = 0;
         this.prefs.edit().putInt("whyAdsTodayLaunchCount", 0).apply();
      }

      if (this.whyAdsTodayLaunchCount == null) {
         this.whyAdsTodayLaunchCount = this.prefs.getInt("whyAdsTodayLaunchCount", 0);
      }

      return this.whyAdsTodayLaunchCount;
   }

   /**
    * Widget 0 gets "-1" without touching the cache or storage.
    */
   public final String getWidget1x1CupSizeId(int appWidgetId) {
      if (appWidgetId == 0) {
         return "-1";
      }

      // Initialize cache if needed
      if (this.widget1x1CupSizeCache == null) {
         this.widget1x1CupSizeCache = new SparseArray<>();
      }

      // Retrieve the cup size ID from the cache
      String cupSizeId = this.widget1x1CupSizeCache.get(appWidgetId, "-1");

      // An empty or "-1" cache entry triggers a read, so a widget with no stored choice reads
      // storage on every call; the result, even "-1", is cached again.
      if (TextUtils.isEmpty(cupSizeId) || ValueUtils.areEqual(cupSizeId, "-1")) {
         // Create a preferences key based on the widget ID
         String prefKey = "Widget1x1CupSizeId" + appWidgetId;
         cupSizeId = this.prefs.getString(prefKey, "-1");

         // Cache the retrieved value
         this.widget1x1CupSizeCache.put(appWidgetId, cupSizeId);
      }

      return cupSizeId;
   }


}
