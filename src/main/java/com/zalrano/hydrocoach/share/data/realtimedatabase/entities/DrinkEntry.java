/*
 * Models a drink cup entry as stored in the Firebase Realtime Database. Each field maps to a short
 * key through @PropertyName, and @Exclude keeps the id and helper methods out of the stored data.
 * The setters turn default values (the default color, cup theme 10, hydration factor 100, a false
 * favorite flag) into null, and the static ...Safely helpers turn null back into those defaults,
 * so callers should read through the helpers. Every change to amount, favorite flag or use count
 * rebuilds intakeSort, a string whose lexical order puts favorites first, then smaller amounts,
 * then higher use counts. createDefault builds new entries from cup type data held by
 * WeightSyncHub, and getImportanceSort builds a separate ranking key on demand.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.zalrano.hydrocoach.share.data.stores.CupSizeData;

import java.util.Locale;

import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;
import units.UnitType;
import util.ValueUtils;

public class DrinkEntry {

    /**
     * These short keys are the names used in the database, so renaming one changes where existing
     * data is read from and written to.
     */
    public static final String TITLE_KEY = "ttl";
    public static final String AMOUNT_KEY = "amt";
    public static final String COLOR_KEY = "clr";
    public static final String CUP_THEME_ID_KEY = "cthm";
    public static final String CUP_TYPE_ID_KEY = "ctyp";
    public static final String HYDRATION_FACTOR_KEY = "fct";
    public static final String IS_FAVORITE_KEY = "fav";
    public static final String MAX_AMOUNT_US_KEY = "mxu";
    public static final String MAX_AMOUNT_METRO_KEY = "mxm";
    public static final String UNIT_TYPE_ID_KEY = "unit";
    public static final String USE_COUNT_KEY = "use";
    public static final String INTAKE_SORT_KEY = "srt";


    /**
     * Fallbacks returned by getDefaultCupSizeAmount and getDefaultMaxCupSizeAmount when an entry
     * or its amount is missing; they stand in place of stored amounts, so they use the same units.
     */
    public static final long DEFAULT_CUP_AMOUNT_METRIC = 330000000;
    public static final long DEFAULT_CUP_AMOUNT_US = 335000000;
    public static final long DEFAULT_CUP_MAX_AMOUNT_ML = 330000000;
    public static final long DEFAULT_CUP_MAX_AMOUNT_FL_OZ = 335000000;

    /**
     * The id is the entry's database key. It is kept out of the stored fields and set through
     * withId or setId.
     */
    @Exclude
    private String id = null;
    @PropertyName(TITLE_KEY)
    @Nullable
    private String title = null;
    @PropertyName(AMOUNT_KEY)
    private Long amount = null;
    @PropertyName(COLOR_KEY)
    @Nullable
    private Integer color = null;
    @PropertyName(CUP_THEME_ID_KEY)
    @Nullable
    private Integer cupThemeId = null;
    @PropertyName(CUP_TYPE_ID_KEY)
    @Nullable
    private Integer cupTypeId = null;
    @PropertyName(HYDRATION_FACTOR_KEY)
    @Nullable
    private Integer hydrationFactor = null;
    @PropertyName(IS_FAVORITE_KEY)
    private Boolean isFavorite = null;
    @PropertyName(MAX_AMOUNT_US_KEY)
    @Nullable
    private Long maxAmountUs = null;
    @PropertyName(MAX_AMOUNT_METRO_KEY)
    @Nullable
    private Long maxAmountMetro = null;
    @PropertyName(UNIT_TYPE_ID_KEY)
    @Nullable
    private Integer unitTypeId = null;
    @PropertyName(USE_COUNT_KEY)
    private Long useCount = null;
    /**
     * Derived by updateIntakeSort from the favorite flag, amount and use count; setIntakeSort
     * writes it without checking that it matches them.
     */
    @PropertyName(INTAKE_SORT_KEY)
    @Nullable
    private String intakeSort = null;

    /**
     * Firebase needs a no-argument constructor to create the object when it reads data.
     */
    public DrinkEntry() {
    }

    public DrinkEntry(@Nullable String title, @Nullable Long amount, @Nullable Integer color,
                       @Nullable Integer cupThemeId, @Nullable Integer cupTypeId,
                       @Nullable Integer hydrationFactor, @Nullable Boolean isFavorite,
                       @Nullable Long maxAmountUs, @Nullable Long maxAmountMetro,
                       @Nullable Integer unitTypeId, @Nullable Long useCount) {
        // The title is sanitized as in setTitle. Color, hydration factor, cup theme and favorite
        // go through their setters so their defaults are stored as null. updateIntakeSort runs
        // last, after amount and use count are in place.
        this.title = ValueUtils.sanitizeString(title);
        this.amount = amount;
        this.cupTypeId = cupTypeId;
        this.maxAmountUs = maxAmountUs;
        this.maxAmountMetro = maxAmountMetro;
        this.unitTypeId = unitTypeId;

        this.useCount = useCount;
        setColor(color);
        setHydrationFactor(hydrationFactor);
        setCupThemeId(cupThemeId);
        setIsFavorite(isFavorite);

        updateIntakeSort();
    }

    @NonNull
    public static DrinkEntry createDefault(@NonNull UnitType defaultUnitType, int color, int cupTypeId) {
        // SparseArray.get returns null for an unknown key, so cupTypeId must be present in
        // cupTypes or reading typeEntry throws a NullPointerException. US takes defaultAmountUs
        // and every other unit defaultAmountMetric, while both maximum amounts are kept.
        AmountCalculator typeEntry = (AmountCalculator) ((SparseArray) WeightSyncHub.getSharedInstance().cupTypes).get(cupTypeId);

        return createDefault(defaultUnitType, color,
                             typeEntry,
                defaultUnitType == UnitType.US ? typeEntry.defaultAmountUs : typeEntry.defaultAmountMetric,
                 typeEntry.maxAmountUs,
                 typeEntry.maxAmountMetric);
    }

    @NonNull
    public static DrinkEntry createDefault(@NonNull UnitType defaultUnitType, int color, int cupTypeId, long defaultAmount, long maxAmountUs,
                                long maxAmountMetro) {
        // Uses the same lookup with caller-given amounts; an unknown cupTypeId passes null on, and
        // the call fails when the cup theme is read.
        return createDefault(defaultUnitType, color,
                             (AmountCalculator) ((SparseArray) WeightSyncHub.getSharedInstance().cupTypes).get(cupTypeId),
                             defaultAmount,
                maxAmountUs,
                maxAmountMetro);
    }

    @NonNull
    public static DrinkEntry createDefault(@NonNull UnitType defaultUnitType, int color,
                                           @NonNull AmountCalculator typeEntry,
                                           long defaultAmount,
                                           long maxAmountUs,
                                           long maxAmountMetro) {
        // Factor 100 and favorite false are passed so the setters store them as null. The cup
        // theme also becomes null when the type's theme is 10, and the new entry starts with use
        // count 0.
        return new DrinkEntry(
                /* title */ null,
                /* amount */ defaultAmount,
                /* color */ color,
                /* cupThemeId */ typeEntry.cupThemeId,
                /* cupTypeId */ typeEntry.id,
                /* hydrationFactor */ 100,
                /* isFavorite */ false,
                /* maxAmountUs */ maxAmountUs,
                /* maxAmountMetro */ maxAmountMetro,
                /* unitTypeId */ defaultUnitType.value,
                /* use count */ 0L);
    }

    @PropertyName(TITLE_KEY)
    @Nullable
    public String getTitle() {
        return title;
    }

    @Exclude
    public boolean isSameExceptId(@Nullable final DrinkEntry otherEntry) {
        // A null entry is never considered equal.
        if (otherEntry == null) {
            return false;
        }
        // Compares every stored field except intakeSort, which is derived from amount, favorite
        // flag and use count, all of which are compared here.
        return ValueUtils.areEqual(this.title, otherEntry.title)
                && ValueUtils.areEqual(this.amount, otherEntry.amount)
                && ValueUtils.areEqual(this.color, otherEntry.color)
                && ValueUtils.areEqual(this.cupThemeId, otherEntry.cupThemeId)
                && ValueUtils.areEqual(this.cupTypeId, otherEntry.cupTypeId)
                && ValueUtils.areEqual(this.hydrationFactor, otherEntry.hydrationFactor)
                && ValueUtils.areEqual(this.maxAmountUs, otherEntry.maxAmountUs)
                && ValueUtils.areEqual(this.maxAmountMetro, otherEntry.maxAmountMetro)
                && ValueUtils.areEqual(this.unitTypeId, otherEntry.unitTypeId)
                && ValueUtils.areEqual(this.useCount, otherEntry.useCount)
                && ValueUtils.areEqual(this.isFavorite, otherEntry.isFavorite);
    }

    @Exclude
    public boolean isSameExceptUseCountAndIsFavoriteAndId(@Nullable final DrinkEntry otherEntry) {
        if (otherEntry == null) {
            return false;
        }
        // Same as isSameExceptId minus use count and favorite flag, so entries that differ only in
        // how often they were used or whether they are favorites count as the same cup.
        return ValueUtils.areEqual(this.title, otherEntry.title)
                && ValueUtils.areEqual(this.amount, otherEntry.amount)
                && ValueUtils.areEqual(this.color, otherEntry.color)
                && ValueUtils.areEqual(this.cupThemeId, otherEntry.cupThemeId)
                && ValueUtils.areEqual(this.cupTypeId, otherEntry.cupTypeId)
                && ValueUtils.areEqual(this.hydrationFactor, otherEntry.hydrationFactor)
                && ValueUtils.areEqual(this.maxAmountUs, otherEntry.maxAmountUs)
                && ValueUtils.areEqual(this.maxAmountMetro, otherEntry.maxAmountMetro)
                && ValueUtils.areEqual(this.unitTypeId, otherEntry.unitTypeId);
    }

    @Exclude
    public DrinkEntry withId(@Nullable String id) {
        this.id = id;
        return this;
    }

    @Exclude
    public DrinkEntry withIsFavorite(boolean isFavorite) {
        // Goes through setIsFavorite, so false is stored as null and intakeSort is rebuilt.
        this.setIsFavorite(isFavorite);
        return this;
    }

    @Exclude
    public DrinkEntry withIncreasedUseCount() {
        // A missing count is treated as 0, so the first increase gives 1; setUseCount then
        // rebuilds intakeSort.
        if (this.useCount == null) {
            setUseCount(1L);
            return this;
        }
        setUseCount(this.useCount + 1);
        return this;
    }

    @Exclude
    public String getId() {
        return id;
    }

    @PropertyName(AMOUNT_KEY)
    public Long getAmount() {
        return amount;
    }

    @PropertyName(COLOR_KEY)
    @Nullable
    public Integer getColor() {
        return color;
    }

    @PropertyName(CUP_THEME_ID_KEY)
    @Nullable
    public Integer getCupThemeId() {
        return cupThemeId;
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    @Nullable
    public Integer getCupTypeId() {
        return cupTypeId;
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    @Nullable
    public Integer getHydrationFactor() {
        return hydrationFactor;
    }

    @PropertyName(IS_FAVORITE_KEY)
    public Boolean getIsFavorite() {
        return isFavorite;
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    @Nullable
    public Long getMaxAmountMetro() {
        return maxAmountMetro;
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    @Nullable
    public Long getMaxAmountUs() {
        return maxAmountUs;
    }

    @Exclude
    @Nullable
    public Long getMaxAmount(@NonNull final UnitType forUnitType) {
        // Any unit other than US reads the metric maximum.
        return forUnitType == UnitType.US ? maxAmountUs : maxAmountMetro;
    }

    @PropertyName(UNIT_TYPE_ID_KEY)
    @Nullable
    public Integer getUnitTypeId() {
        return unitTypeId;
    }

    @PropertyName(USE_COUNT_KEY)
    public Long getUseCount() {
        return useCount;
    }

    @PropertyName(INTAKE_SORT_KEY)
    @Nullable
    public String getIntakeSort() {
        return intakeSort;
    }

    @Exclude
    public void setId(@Nullable String id) {
        this.id = id;
    }

    @PropertyName(TITLE_KEY)
    public void setTitle(@Nullable String title) {
        // The title does not feed intakeSort, so no rebuild is needed here.
        this.title = ValueUtils.sanitizeString(title);
    }

    @PropertyName(AMOUNT_KEY)
    public void setAmount(Long amount) {
        this.amount = amount;
        updateIntakeSort();
    }

    @PropertyName(IS_FAVORITE_KEY)
    public void setIsFavorite(@Nullable Boolean isFavorite) {
        // Only true is kept; false and null both store null, which getIsFavoriteSafely reads back
        // as false.
        if (isFavorite == null || !isFavorite) {
            this.isFavorite = null;
        } else {
            this.isFavorite = isFavorite;
        }
        updateIntakeSort();
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    public void setMaxAmountUs(@Nullable Long maxAmountUs) {
        this.maxAmountUs = maxAmountUs;
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    public void setMaxAmountMetro(@Nullable Long maxAmountMetro) {
        this.maxAmountMetro = maxAmountMetro;
    }

    @PropertyName(COLOR_KEY)
    public void setColor(@Nullable Integer color) {
        // The default color is stored as null, and getColorSafely turns null back into it.
        if (color != null && color == -16746753) {
            this.color = null;
        } else {
            this.color = color;
        }
    }

    @PropertyName(CUP_THEME_ID_KEY)
    public void setCupThemeId(@Nullable Integer cupThemeId) {
        // Theme 10 is what getCupThemeIdSafely returns for null, so it is stored as null.
        if (cupThemeId != null && cupThemeId == 10) {
            this.cupThemeId = null;
        } else {
            this.cupThemeId = cupThemeId;
        }
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    public void setCupTypeId(@Nullable Integer cupTypeId) {
        this.cupTypeId = cupTypeId;
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    public void setHydrationFactor(@Nullable Integer hydrationFactor) {
        // Factor 100 is what getHydrationFactorSafely returns for null, so it is stored as null.
        if (hydrationFactor != null && hydrationFactor == 100) {
            this.hydrationFactor = null;
        } else {
            this.hydrationFactor = hydrationFactor;
        }
    }

    @PropertyName(UNIT_TYPE_ID_KEY)
    public void setUnitTypeId(@Nullable Integer unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    @PropertyName(USE_COUNT_KEY)
    public void setUseCount(Long useCount) {
        this.useCount = useCount;
        updateIntakeSort();
    }

    @PropertyName(INTAKE_SORT_KEY)
    public void setIntakeSort(@Nullable String intakeSort) {
        // Writes the derived key directly; it stays as given until the amount, favorite or use
        // count setter next runs and rebuilds it.
        this.intakeSort = intakeSort;
    }


    // [******] CONVENIENCE FUNCTIONS FOR PROPERTIES

    public static long getMaxAmountSafely(@Nullable DrinkEntry instance, @NonNull UnitType unitType) {
        // Falls back to the unit's default maximum when the entry is null or the sanitized maximum
        // is null.
        if (instance == null) {
            return getDefaultMaxCupSizeAmount(unitType);
        }
        Long maxAmount = ValueUtils.sanitizeLong(instance.getMaxAmount(unitType));
        return maxAmount != null ? maxAmount : getDefaultMaxCupSizeAmount(unitType);
    }

    public static long getDefaultMaxCupSizeAmount(@NonNull UnitType unitType) {
        return unitType == UnitType.US ? DEFAULT_CUP_MAX_AMOUNT_FL_OZ : DEFAULT_CUP_MAX_AMOUNT_ML;
    }

    public static long getDefaultCupSizeAmount(@NonNull UnitType unitType) {
        return unitType == UnitType.US ? DEFAULT_CUP_AMOUNT_US : DEFAULT_CUP_AMOUNT_METRIC;
    }

    public static long getMaxAmountSafely(@Nullable DrinkEntry instance, @Nullable UserProfile profile) {
        return getMaxAmountSafely(instance, UserProfile.getUnitTypeSafely(profile));
    }

    public static long getMaxAmountMlSafely(@Nullable DrinkEntry instance) {
        return getMaxAmountSafely(instance, UnitType.METRIC);
    }

    public static long getMaxAmountFlozSafely(@Nullable DrinkEntry instance) {
        return getMaxAmountSafely(instance, UnitType.US);
    }

    public static boolean getIsFavoriteSafely(@Nullable DrinkEntry instance) {
        if (instance == null) {
            return false;
        }
        Boolean isFavorite = instance.getIsFavorite();
        return isFavorite != null ? isFavorite : false;
    }

    public static long getUseCountSafely(@Nullable DrinkEntry instance) {
        if (instance == null) {
            return 0L;
        }
        Long useCount = instance.getUseCount();
        return useCount != null ? useCount : 0L;
    }

    public static long getAmountOrFallback(@Nullable DrinkEntry instance, final int fallback) {
        // A null amount and an amount of -1 both count as missing and yield the fallback.
        return instance == null || instance.getAmount() == null || instance.getAmount() == -1 ? fallback : instance.getAmount();
    }

    public static long getAmountSafely(@Nullable DrinkEntry instance, @NonNull UnitType unitType) {
        if (instance == null) {
            return getDefaultCupSizeAmount(unitType);
        }
        Long amount = ValueUtils.sanitizeLong(instance.getAmount());
        return amount != null ? amount : getDefaultCupSizeAmount(unitType);
    }

    public static long getAmountWithFactorOrFallback(@Nullable DrinkEntry instance, final int fallback) {
        long amount = getAmountOrFallback(instance, fallback);
        // The factor passed is 100 when the entry or its factor is missing, and the amount is the
        // fallback under the same rules as getAmountOrFallback.
        return ValueUtils.applyFactor(getHydrationFactorSafely(instance), amount);
    }

    public static long getAmountWithFactorSafely(@Nullable DrinkEntry instance, @NonNull UnitType unitType) {
        long amount = getAmountSafely(instance, unitType);
        return ValueUtils.applyFactor(getHydrationFactorSafely(instance), amount);
    }

    public static int getHydrationFactorSafely(@Nullable DrinkEntry instance) {
        if (instance == null) {
            return 100;
        }
        Integer factor = ValueUtils.sanitizeInteger(instance.getHydrationFactor());
        return factor != null ? factor : 100;
    }

    public static int getColorSafely(@Nullable DrinkEntry instance) {
        if (instance == null) {
            return -16746753;
        }
        Integer color = ValueUtils.sanitizeInteger(instance.getColor());
        return color != null ? color : -16746753;
    }

    public static int getCupThemeIdSafely(@Nullable DrinkEntry instance) {
        if (instance == null) {
            return 10;
        }
        Integer cupThemeId = ValueUtils.sanitizeInteger(instance.getCupThemeId());
        return cupThemeId != null ? cupThemeId : 10;
    }

    public static int getCupTypeIdSafely(@Nullable DrinkEntry instance, @NonNull UnitType unitType) {
        // A missing or -1 cup type is guessed from the amount (or the unit's default amount) and
        // the theme. The last argument, cup type 8020 resolved for the theme, is the fallback in
        // both branches.
        if (instance == null || instance.getCupTypeId() == null || instance.getCupTypeId() == -1) {
            // Try to recover the probable type from the amount
            long amountSafely = getAmountSafely(instance, unitType);
            int themeId = getCupThemeIdSafely(instance);
            return AmountCalculator.findCupTypeIdByAmount(amountSafely, unitType, themeId,
                    AmountCalculator.resolveCupTypeId(8020, themeId, 8020));
        } else {
            // A known cup type still goes through resolveCupTypeId together with the theme, with
            // the same fallback.
            int cupTypeId = instance.getCupTypeId();
            int themeId = getCupThemeIdSafely(instance);
            return AmountCalculator.resolveCupTypeId(cupTypeId, themeId,
                    AmountCalculator.resolveCupTypeId(8020, themeId, 8020));
        }
    }



    @Exclude
    private void updateIntakeSort() {
        /*
          Sort pattern:
          isFavorite ? 1 : 2 - amount - 999999999999999999 - useCount
         */
        this.intakeSort = String.format(Locale.US,
            "%s-%015d-%018d",
            getIsFavoriteSafely(this) ? "1" : "2",
            this.amount != null ? this.amount : 0L,
            999999999999999999L - getUseCountSafely(this)
        );
    }

    @NonNull
    public static String getImportanceSort(@NonNull DrinkEntry currentEntry, @NonNull UnitType referenceUnitType, @Nullable String sortId) {
        // The amount is reduced to 1 when it equals one of the values listed for the unit and to 0
        // otherwise; the raw amount is read again for the last field.
        long amount = getAmountOrFallback(currentEntry, 0);
        if (referenceUnitType == UnitType.US) {
            amount = (amount == 236588232 ||
                    amount == 946352928 ||
                    amount == 1182941160 ||
                    amount == 1478676450 ||
                    amount == 2365882320L)
                    ? 1 : 0;
        } else {
            amount = (amount == 250000000 ||
                    amount == 500000000 ||
                    amount == 750000000 ||
                    amount == 1000000000 ||
                    amount == 1500000000 ||
                    amount == 2000000000)
                    ? 1 : 0;
        }

        // Fields rank in this order: id equal to a non-empty sortId, favorite, higher use count,
        // default color, listed amount, then raw amount, with "1" sorting before "2". Example: a
        // metric entry matching sortId, not a favorite, with use count 2, the default color and
        // amount 500000000 gives "1-2-999999999999999997-1-1-000000500000000".
        return String.format(Locale.US,
                "%s-%s-%018d-%s-%s-%015d",
                (!TextUtils.isEmpty(sortId) && sortId.equals(currentEntry.getId())) ? "1" : "2",
                getIsFavoriteSafely(currentEntry) ? "1" : "2",
                999999999999999999L - getUseCountSafely(currentEntry),
                getColorSafely(currentEntry) == -16746753 ? "1" : "2",
                amount != 0 ? "1" : "2",
                getAmountOrFallback(currentEntry, 0)
        );
    }


    public static boolean isProCup(@Nullable DrinkEntry instance, @NonNull UnitType referenceUnitType) {
        if (instance == null) {
            return false;
        }

        // Any non-default color makes the cup pro. With the default color, only cup types 3050 and
        // 6010 are not pro, after the type is resolved by getCupTypeIdSafely.
        if (getColorSafely(instance) != -16746753) {
            return true;
        }

        int cupTypeId = getCupTypeIdSafely(instance, referenceUnitType);
        return cupTypeId != 3050 && cupTypeId != 6010;
    }

    /** A cup of the beta layout (V4BetaPerfOptiActivity's conversion). */
    public DrinkEntry(CupSizeData cup) {
        // Passing through the main constructor sanitizes the title, stores defaults as null and
        // builds intakeSort, as for any other entry.
        this(cup.title, cup.amount, cup.color, cup.cupThemeId, cup.cupTypeId, cup.hydrationFactor, cup.isFavorite,
                cup.maxAmountUs, cup.maxAmountMetro, cup.unitTypeId, cup.useCount);
    }
}
