/*
 * Models one logged drink: title, amount, cup color, theme and type, per-unit maximum amounts, a
 * hydration factor and the intake time, each stored under a short key, plus the state of sharing
 * the entry with named partners. The setters for color, cup theme and hydration factor turn their
 * default value into null, and every write path goes through them, while the static helpers ending
 * in Safely hand that default back when a field is null. The static helpers accept a null entry
 * and fall back to defaults from DrinkEntry or AmountCalculator; amount reads pass the stored
 * amount through UnitConverter.convert for the requested unit. Partner state is split between the
 * partner the entry came from, with its result, and a map of send states keyed by partner name.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.zalrano.hydrocoach.share.data.stores.DrinkLogData;
import android.text.TextUtils;

import java.util.HashMap;

import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;
import units.UnitConverter;
import units.UnitType;
import util.ValueUtils;

public class IntakeEntry {
    public static final String TITLE_KEY = "ttl";
    public static final String AMOUNT_KEY = "amt";
    public static final String COLOR_KEY = "clr";
    public static final String CUP_THEME_ID_KEY = "cthm";
    public static final String CUP_TYPE_ID_KEY = "ctyp";
    public static final String MAX_AMOUNT_US_KEY = "mxu";
    public static final String MAX_AMOUNT_METRO_KEY = "mxm";
    public static final String HYDRATION_FACTOR_KEY = "fct";
    public static final String INTAKE_DATE_TIME_KEY = "at";
    public static final String PARTNER_CONNECTION_SEND_STATES_KEY = "conSnd";
    public static final String PARTNER_CONNECTION_RESULT_KEY = "conRes";
    public static final String FROM_PARTNER_CONNECTION_KEY = "conFrm";

    /**
     * Kept out of the stored record; it is set only through setId or withId, and
     * copyWithoutPartnerAndId does not carry it over.
     */
    @Exclude
    private String id = null;
    @PropertyName(TITLE_KEY)
    private String title = null;
    @PropertyName(AMOUNT_KEY)
    private Long amount = null;
    @PropertyName(COLOR_KEY)
    private Integer color = null;
    @PropertyName(CUP_THEME_ID_KEY)
    private Integer cupThemeId = null;
    @PropertyName(CUP_TYPE_ID_KEY)
    private Integer cupTypeId = null;
    @PropertyName(MAX_AMOUNT_US_KEY)
    private Long maxAmountUs = null;
    @PropertyName(MAX_AMOUNT_METRO_KEY)
    private Long maxAmountMetro = null;
    @PropertyName(HYDRATION_FACTOR_KEY)
    private Integer hydrationFactor = null;
    @PropertyName(INTAKE_DATE_TIME_KEY)
    private Long intakeDateTime = null; // unix timestamp in milliseconds

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    private String fromPartnerConnection = null;
    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    private PartnerConnectionResult partnerConnectionResult = null;
    /**
     * Keyed by the partner name that putPartnerConnectionSendState takes from each state; stays
     * null until the first put or a setter call.
     */
    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    private HashMap<String, PartnerSendState> partnerConnectionSendStates = null;

    public IntakeEntry() {
    }

    /**
     * The title is sanitized and color, cup theme and hydration factor go through their setters so
     * default values collapse to null; every other argument is stored as given.
     */
    public IntakeEntry(String title, Long amount, Integer color, Integer cupThemeId, Integer cupTypeId,
                       Long maxAmountUs, Long maxAmountMetro, Integer hydrationFactor, Long intakeDateTime) {
        this.title = ValueUtils.sanitizeString(title);
        this.amount = amount;
        this.cupTypeId = cupTypeId;
        this.maxAmountUs = maxAmountUs;
        this.maxAmountMetro = maxAmountMetro;
        this.intakeDateTime = intakeDateTime;

        this.setColor(color);
        this.setCupThemeId(cupThemeId);
        this.setHydrationFactor(hydrationFactor);
    }

    public static IntakeEntry getDefault(UnitType unitType) {
        return getDefault(unitType, null);
    }

    public static IntakeEntry getDefault(UnitType unitType, Long amount) {
        // The looked-up configuration supplies cup theme, cup type and both maximum amounts; when
        // amount is null it also supplies the default amount for the unit.
        AmountCalculator amountCalculator = WeightSyncHub.getSharedInstance().findConfig(-1, unitType, amount);

        // The color and factor passed here are exactly the values the setters map to null, so the
        // new entry stores both as null; the intake time is the current wall clock time.
        return new IntakeEntry(null,
                amount == null ? (unitType == UnitType.US ? amountCalculator.defaultAmountUs : amountCalculator.defaultAmountMetric) : amount,
                -16746753, amountCalculator.cupThemeId, amountCalculator.id, amountCalculator.maxAmountUs,
                amountCalculator.maxAmountMetric, 100, System.currentTimeMillis());
    }

    /**
     * Unlike getAmountOrNull, a stored 0 is treated as a real amount and converted; only a missing
     * entry or amount falls back to DrinkEntry's default cup size.
     */
    public static long getAmountOrDefault(IntakeEntry intakeEntry, UnitType unitType) {
        if ((intakeEntry == null) || (intakeEntry.getAmount() == null)) {
            return DrinkEntry.getDefaultCupSizeAmount(unitType);
        }

        return UnitConverter.convert(unitType, intakeEntry.getAmount());
    }

    /**
     * defaultAmount is returned as given, without conversion; the legacy overloads at the end
     * delegate here.
     */
    public static long getAmountOrFallback(IntakeEntry intakeEntry, UnitType unitType, int defaultAmount) {
        if ((intakeEntry == null) || (intakeEntry.getAmount() == null)) {
            return defaultAmount;
        }

        return UnitConverter.convert(unitType, intakeEntry.getAmount());
    }

    public static Long getAmountOrNull(IntakeEntry intakeEntry, UnitType unitType) {
        // A stored 0 counts as missing here, which lets isSameExceptPartnerConnection treat null
        // and 0 amounts as equal.
        if ((intakeEntry == null) || (intakeEntry.getAmount() == null) || (intakeEntry.getAmount() == 0L)) {
            return null;
        }

        return UnitConverter.convert(unitType, intakeEntry.getAmount());
    }

    public static Long getAmountWithFactorOrNull(IntakeEntry intakeEntry, UnitType unitType) {
        // Applies the entry's hydration factor, 100 when unset, to the converted amount through
        // ValueUtils.applyFactor; a missing or 0 amount returns null before the factor is read.
        Long amount = getAmountOrNull(intakeEntry, unitType);
        if (amount == null) return null;

        return ValueUtils.applyFactor(getHydrationFactorSafely(intakeEntry), amount);
    }

    public static long getAmountWithFactorOrFallback(IntakeEntry intakeEntry, UnitType unitType, int defaultAmount) {
        // 0 serves as the missing marker, so a missing amount, a stored 0 or a conversion that
        // yields 0 all return defaultAmount, to which no factor is applied.
        long amount = getAmountOrFallback(intakeEntry, unitType, 0);
        if (amount == 0) return defaultAmount;

        return ValueUtils.applyFactor(getHydrationFactorSafely(intakeEntry), amount);
    }

    public static long getAmountWithFactorSafely(IntakeEntry intakeEntry, UnitType unitType) {
        // The default cup size also passes through applyFactor, so a null entry gets the default
        // size with factor 100.
        long amount = getAmountOrDefault(intakeEntry, unitType);

        return ValueUtils.applyFactor(getHydrationFactorSafely(intakeEntry), amount);
    }

    @PropertyName(AMOUNT_KEY)
    public Long getAmount() {
        return amount;
    }

    public static int getColorSafely(IntakeEntry intakeEntry) {
        // these stored colors fall back to the default color
        if ((intakeEntry == null) || (intakeEntry.getColor() == null)
                || (intakeEntry.getColor() == -1)
                || (intakeEntry.getColor() == -14059009)
                || (intakeEntry.getColor() == -1464167)) {
            // This is the value setColor stores as null, so a color that setColor cleared reads
            // back as itself here.
            return -16746753;
        }

        return intakeEntry.getColor();
    }

    @PropertyName(COLOR_KEY)
    public Integer getColor() {
        return color;
    }

    public static int getCupThemeIdSafely(IntakeEntry intakeEntry) {
        if ((intakeEntry == null) || (intakeEntry.getCupThemeId() == null)
                || (intakeEntry.getCupThemeId() == -1)) {
            // 10 is the value setCupThemeId stores as null, so a cleared theme reads back
            // unchanged; a stored -1 also maps to it.
            return 10;
        }

        return intakeEntry.getCupThemeId();
    }

    @PropertyName(CUP_THEME_ID_KEY)
    public Integer getCupThemeId() {
        return cupThemeId;
    }

    /**
     * Without a usable stored cup type the id is found from the amount (the default cup size when
     * missing) and the resolved theme, with the 8020-based id for that theme as fallback. With
     * one, the stored type is resolved against the theme with the same fallback.
     */
    public static int getCupTypeIdSafely(IntakeEntry intakeEntry, UnitType unitType) {
        if ((intakeEntry == null) || (intakeEntry.getCupTypeId() == null)
                || (intakeEntry.getCupTypeId() == -1)) {
            long amount = getAmountOrDefault(intakeEntry, unitType);
            int cupThemeId = getCupThemeIdSafely(intakeEntry);
            final int axolotlCupType = AmountCalculator.resolveCupTypeId(8020, cupThemeId, 8020);

            return AmountCalculator.findCupTypeIdByAmount(amount, unitType, cupThemeId, axolotlCupType);
        }

        int cupType = intakeEntry.getCupTypeId();
        int cupTheme = getCupThemeIdSafely(intakeEntry);

        return AmountCalculator.resolveCupTypeId(cupType, cupTheme, AmountCalculator.resolveCupTypeId(8020, cupTheme, 8020));
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    public Integer getCupTypeId() {
        return cupTypeId;
    }

    public static Long getMaxAmount(IntakeEntry intakeEntry, UnitType unitType) {
        // Returns the stored maximum for the unit without conversion; intakeEntry must not be
        // null.
        return (unitType == UnitType.US) ? intakeEntry.getMaxAmountUs() : intakeEntry.getMaxAmountMetro();
    }

    /**
     * Falls back in three steps: no entry gives DrinkEntry's default maximum, no stored maximum
     * for the unit gives the converted amount, and an amount that is also missing or 0 gives the
     * default maximum again. Example: for the metric unit with maxAmountMetro null and amount 250,
     * the result is UnitConverter.convert applied to 250.
     */
    public static long getMaxAmountSafely(IntakeEntry intakeEntry, UnitType unitType) {
        if (intakeEntry == null) {
            return DrinkEntry.getDefaultMaxCupSizeAmount(unitType);
        }
        Long maxAmount = getMaxAmount(intakeEntry, unitType);
        if (maxAmount == null) {
            maxAmount = getAmountOrNull(intakeEntry, unitType);
            if (maxAmount == null) return DrinkEntry.getDefaultMaxCupSizeAmount(unitType);
        }
        return maxAmount;
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    public Long getMaxAmountUs() {
        return maxAmountUs;
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    public Long getMaxAmountMetro() {
        return maxAmountMetro;
    }

    public static int getHydrationFactorSafely(IntakeEntry intakeEntry) {
        if ((intakeEntry == null) || (intakeEntry.getHydrationFactor() == null)) {
            // 100 is the value setHydrationFactor stores as null, so callers of applyFactor get it
            // whenever no factor is set.
            return 100;
        }

        return intakeEntry.getHydrationFactor();
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    public Integer getHydrationFactor() {
        return hydrationFactor;
    }

    @Exclude
    public String getId() {
        return id;
    }

    public static long getIntakeTimeSafely(IntakeEntry intakeEntry, long defaultTime) {
        // -5364666000000L is treated like an unset time
        if ((intakeEntry == null) || (intakeEntry.getIntakeDateTime() == null) || (intakeEntry.getIntakeDateTime() == -5364666000000L)) {
            return defaultTime;
        }

        return intakeEntry.getIntakeDateTime();
    }

    @PropertyName(INTAKE_DATE_TIME_KEY)
    public Long getIntakeDateTime() {
        return intakeDateTime;
    }

    @Exclude
    public PartnerSendState getPartnerConnectionSendState(String partnerName) {
        // Returns null when no send state was ever stored as well as when partnerName has none.
        return partnerConnectionSendStates == null ? null : partnerConnectionSendStates.get(partnerName);
    }

    /**
     * When the entry came from partnerName the id comes from the connection result; for any other
     * partner it comes from that partner's send state. A null or empty name returns null, and
     * found ids pass through ValueUtils.sanitizeString.
     */
    @Exclude
    public String getPartnerEntryId(String partnerName) {
        if (TextUtils.isEmpty(partnerName)) {
            return null;
        }
        if (!TextUtils.isEmpty(getFromPartnerConnection()) && partnerName.equals(getFromPartnerConnection())) {
            final PartnerConnectionResult partnerConnectionResult = getPartnerConnectionResult();
            return partnerConnectionResult == null ? null : ValueUtils.sanitizeString(partnerConnectionResult.getId());
        } else {
            final PartnerSendState sendState = getPartnerConnectionSendState(partnerName);
            return sendState == null ? null : ValueUtils.sanitizeString(sendState.getEntryId());
        }
    }

    /**
     * Only the incoming path of getPartnerEntryId: null unless the entry came from partnerName.
     */
    @Exclude
    public String getPartnerEntryIdFromResult(String partnerName) {
        if (TextUtils.isEmpty(partnerName)) {
            return null;
        }
        if (!TextUtils.isEmpty(getFromPartnerConnection()) && partnerName.equals(getFromPartnerConnection())) {
            final PartnerConnectionResult partnerConnectionResult = getPartnerConnectionResult();
            return partnerConnectionResult == null ? null : ValueUtils.sanitizeString(partnerConnectionResult.getId());
        } else {
            return null;
        }
    }

    /**
     * Only the outgoing path: reads the send state even when the entry came from partnerName.
     */
    @Exclude
    public String getPartnerEntryIdFromSendState(String partnerName) {
        if (TextUtils.isEmpty(partnerName)) {
            return null;
        }
        final PartnerSendState sendState = getPartnerConnectionSendState(partnerName);
        return sendState == null ? null : ValueUtils.sanitizeString(sendState.getEntryId());
    }

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public HashMap<String, PartnerSendState> getPartnerConnectionSendState() {
        return partnerConnectionSendStates;
    }

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public String getFromPartnerConnection() {
        return fromPartnerConnection;
    }

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public PartnerConnectionResult getPartnerConnectionResult() {
        return partnerConnectionResult;
    }

    @PropertyName(TITLE_KEY)
    public String getTitle() {
        return title;
    }

    /**
     * Goes through the main constructor, so the title is sanitized again and defaults stay null;
     * id and every partner field are left empty.
     */
    @Exclude
    public IntakeEntry copyWithoutPartnerAndId() {
        return new IntakeEntry(getTitle(), getAmount(), getColor(), getCupThemeId(),
                getCupTypeId(), getMaxAmountUs(), getMaxAmountMetro(), getHydrationFactor(),
                getIntakeDateTime());
    }

    /**
     * Compares all stored fields except the partner ones. Amounts are compared through
     * getAmountOrNull in unitType, so null and 0 match; the other fields, including both per-unit
     * maximums, are compared as stored.
     */
    @Exclude
    public boolean isSameExceptPartnerConnection(IntakeEntry other, UnitType unitType) {
        if (other == null) return false;

        return ValueUtils.areEqual(this.id, other.id)
                && ValueUtils.areEqual(this.title, other.title)
                && ValueUtils.areEqual(IntakeEntry.getAmountOrNull(this, unitType), IntakeEntry.getAmountOrNull(other, unitType))
                && ValueUtils.areEqual(this.color, other.color)
                && ValueUtils.areEqual(this.cupThemeId, other.cupThemeId)
                && ValueUtils.areEqual(this.cupTypeId, other.cupTypeId)
                && ValueUtils.areEqual(this.maxAmountUs, other.maxAmountUs)
                && ValueUtils.areEqual(this.maxAmountMetro, other.maxAmountMetro)
                && ValueUtils.areEqual(this.hydrationFactor, other.hydrationFactor)
                && ValueUtils.areEqual(this.intakeDateTime, other.intakeDateTime);
    }

    @PropertyName(AMOUNT_KEY)
    public void setAmount(Long amount) {
        this.amount = amount;
    }

    @PropertyName(COLOR_KEY)
    public void setColor(Integer color) {
        // the default color is stored as null
        if ((color != null) && (color == -16746753)) {
            this.color = null;
            return;
        }

        this.color = color;
    }

    @PropertyName(CUP_THEME_ID_KEY)
    public void setCupThemeId(Integer cupThemeId) {
        if ((cupThemeId != null) && (cupThemeId == 10)) {
            this.cupThemeId = null;
            return;
        }

        this.cupThemeId = cupThemeId;
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    public void setCupTypeId(Integer cupTypeId) {
        this.cupTypeId = cupTypeId;
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    public void setMaxAmountUs(Long maxAmountUs) {
        this.maxAmountUs = maxAmountUs;
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    public void setMaxAmountMetro(Long maxAmountMetro) {
        this.maxAmountMetro = maxAmountMetro;
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    public void setHydrationFactor(Integer hydrationFactor) {
        if ((hydrationFactor != null) && (hydrationFactor == 100)) {
            this.hydrationFactor = null;
            return;
        }

        this.hydrationFactor = hydrationFactor;
    }

    @Exclude
    public void setId(String id) {
        this.id = id;
    }

    @PropertyName(INTAKE_DATE_TIME_KEY)
    public void setIntakeDateTime(Long intakeDateTime) {
        this.intakeDateTime = intakeDateTime;
    }

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public void setFromPartnerConnection(String fromPartnerConnection) {
        this.fromPartnerConnection = fromPartnerConnection;
    }

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public void setPartnerConnectionResult(PartnerConnectionResult partnerConnectionResult) {
        this.partnerConnectionResult = partnerConnectionResult;
    }

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public void setPartnerConnectionSendStates(HashMap<String, PartnerSendState> partnerConnectionSendStates) {
        this.partnerConnectionSendStates = partnerConnectionSendStates;
    }

    @Exclude
    public void putPartnerConnectionSendState(PartnerSendState partnerSendState) {
        if (partnerSendState == null) return;

        // The map is created on the first put, and a later state for the same partner replaces the
        // earlier one; a null state is ignored above.
        if (partnerConnectionSendStates == null) partnerConnectionSendStates = new HashMap<>();
        partnerConnectionSendStates.put(partnerSendState.getPartner(), partnerSendState);
    }

    @PropertyName(TITLE_KEY)
    public void setTitle(String title) {
        this.title = ValueUtils.sanitizeString(title);
    }

    /**
     * Copies the cup fields of drinkEntry onto this entry and returns it, leaving id, intake time
     * and partner fields as they were; defaults collapse to null through the setters as in the
     * constructor. drinkEntry must not be null.
     */
    @Exclude
    public IntakeEntry withCupSize(DrinkEntry drinkEntry) {
        this.title = ValueUtils.sanitizeString(drinkEntry.getTitle());
        this.amount = drinkEntry.getAmount();
        this.cupTypeId = drinkEntry.getCupTypeId();
        this.maxAmountUs = drinkEntry.getMaxAmountUs();
        this.maxAmountMetro = drinkEntry.getMaxAmountMetro();
        this.setHydrationFactor(drinkEntry.getHydrationFactor());
        this.setColor(drinkEntry.getColor());
        this.setCupThemeId(drinkEntry.getCupThemeId());
        return this;
    }

    @Exclude
    public IntakeEntry withId(String id) {
        this.id = id;
        return this;
    }

    @Exclude
    public IntakeEntry withIntakeDateTime(long intakeDateTime) {
        this.intakeDateTime = intakeDateTime;
        return this;
    }

    @Override
    @Exclude
    public String toString() {
        // Lists every stored field except the partner ones, printing a missing value as null.
        return "id: " + (id == null ? "null" : id)
                + " - title: " + (title == null ? "null" : title)
                + " - amount: " + (amount == null ? "null" : amount)
                + " - color: " + (color == null ? "null" : color)
                + " - cupThemeId: " + (cupThemeId == null ? "null" : cupThemeId)
                + " - cupTypeId: " + (cupTypeId == null ? "null" : cupTypeId)
                + " - maxAmountUs: " + (maxAmountUs == null ? "null" : maxAmountUs)
                + " - maxAmountMetro: " + (maxAmountMetro == null ? "null" : maxAmountMetro)
                + " - hydrationFactor: " + (hydrationFactor == null ? "null" : hydrationFactor)
                + " - intakeDateTime: " + (intakeDateTime == null ? "null" : intakeDateTime);
    }

    /** A drink of the beta layout (V4BetaPerfOptiActivity's conversion). */
    public IntakeEntry(DrinkLogData drink) {
        // Goes through the main constructor, so the title is sanitized and default color, theme
        // and factor collapse to null.
        this(drink.title, drink.amount, drink.color, drink.cupThemeId, drink.cupTypeId, drink.maxAmountUs,
                drink.maxAmountMetro, drink.hydrationFactor, drink.intakeDateTime);
    }

    /** As getAmountOrFallback, in the unit of a legacy unit type id (1 metric, 2 US). */
    public static long getAmountOrFallback(IntakeEntry intakeEntry, int unitTypeId, int defaultAmount) {
        return getAmountOrFallback(intakeEntry, UnitType.fromValue(unitTypeId), defaultAmount);
    }

    /** As getAmountWithFactorOrFallback, in the unit of a legacy unit type id (1 metric, 2 US). */
    public static long getAmountWithFactorOrFallback(IntakeEntry intakeEntry, int unitTypeId, int defaultAmount) {
        return getAmountWithFactorOrFallback(intakeEntry, UnitType.fromValue(unitTypeId), defaultAmount);
    }
}
