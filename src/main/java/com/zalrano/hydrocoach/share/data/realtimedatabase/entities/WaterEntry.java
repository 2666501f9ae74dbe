/*
 * Holds one day's weight record, mapped from the Realtime Database by short keys, together with
 * links to the same record at partner connections. The day is excluded from mapping, so after a
 * read it is set through withDay or setDay. getPartnerEntryId takes the partner's id from
 * partnerConnectionResult when the record came from that partner, and from the per-partner send
 * states otherwise. putPartnerConnectionSendStates creates the send-state map the first time it is
 * needed.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.zalrano.hydrocoach.share.data.stores.WeightData;

import java.util.HashMap;

/**
 * The body weight of one day, stored under users/&lt;uid&gt;/wgt/&lt;day key&gt; in grams with the
 * time of day it was taken, plus where it came from and how it was sent to partner connections.
 * The day itself is the node key and is not stored in the value.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class WaterEntry {
    // Short child keys; renaming one changes where the value is stored.
    public static final String GRAM_KEY = "g";
    public static final String MILLIS_OF_DAY_KEY = "t";
    public static final String FROM_PARTNER_CONNECTION_KEY = "conFrm";
    public static final String PARTNER_CONNECTION_RESULT_KEY = "conRes";
    public static final String PARTNER_CONNECTION_SEND_STATES_KEY = "conSnd";

    // Kept out of the written value. After a read it stays null until withDay or setDay sets it.
    @Exclude
    private Long day = null;
    @PropertyName(GRAM_KEY)
    private Integer gram = null;
    @PropertyName(MILLIS_OF_DAY_KEY)
    private Integer millisOfDay = null;
    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    private String fromPartnerConnection = null;
    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    private PartnerConnectionResult partnerConnectionResult = null;
    // Send states keyed by partner name, the same name each state reports through getPartner.
    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    private HashMap<String, PartnerSendState> partnerConnectionSendStates = null;

    // The no-argument constructor the database mapper uses.
    public WaterEntry() {
    }

    // Sets only the day, weight and time; every partner field stays null.
    public WaterEntry(Long day, Integer gram, Integer millisOfDay) {
        this.day = day;
        this.gram = gram;
        this.millisOfDay = millisOfDay;
    }

    /** The weight in grams, or null without an entry or a weight. */
    @Nullable
    public static Integer getWeightSafely(@Nullable WaterEntry entry) {
        return entry == null ? null : entry.getGram();
    }

    // Changes this object and returns it for chaining; no copy is made.
    @Exclude
    public WaterEntry withDay(long day) {
        this.day = day;
        return this;
    }

    @Exclude
    public PartnerSendState getPartnerConnectionSendStates(String partnerName) {
        // Null when there is no send-state map or no state for that partner.
        return partnerConnectionSendStates == null ? null : partnerConnectionSendStates.get(partnerName);
    }

    /** Stores the state under its partner's name, replacing an earlier one. */
    @Exclude
    public void putPartnerConnectionSendStates(PartnerSendState state) {
        // The map is created on the first put, so a new record writes no send-state child until a
        // state is stored.
        if (partnerConnectionSendStates == null) {
            partnerConnectionSendStates = new HashMap<>();
        }
        // Keyed by state.getPartner(), so a later lookup succeeds only with exactly that name. A
        // null state throws here.
        partnerConnectionSendStates.put(state.getPartner(), state);
    }

    /** The partner's id of this entry: from the result if it came from that partner, else from the send state. */
    @Exclude
    public String getPartnerEntryId(String partnerName) {
        // A null or empty name gives null before any lookup.
        if (TextUtils.isEmpty(partnerName)) {
            return null;
        }
        // Example: for a record imported from "ftb", asking for "ftb" reads
        // partnerConnectionResult, while asking for "glf" falls through to the send state stored
        // under "glf".
        if (partnerName.equals(fromPartnerConnection)) {
            return partnerConnectionResult == null ? null : partnerConnectionResult.getId();
        }
        PartnerSendState state = getPartnerConnectionSendStates(partnerName);
        return state == null ? null : state.getEntryId();
    }

    @Exclude
    public Long getDay() { return day; }
    @Exclude
    public void setDay(Long day) { this.day = day; }

    @PropertyName(GRAM_KEY)
    public Integer getGram() { return gram; }
    @PropertyName(GRAM_KEY)
    public void setGram(Integer gram) { this.gram = gram; }

    @PropertyName(MILLIS_OF_DAY_KEY)
    public Integer getMillisOfDay() { return millisOfDay; }
    @PropertyName(MILLIS_OF_DAY_KEY)
    public void setMillisOfDay(Integer millisOfDay) { this.millisOfDay = millisOfDay; }

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public String getFromPartnerConnection() { return fromPartnerConnection; }
    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public void setFromPartnerConnection(String fromPartnerConnection) { this.fromPartnerConnection = fromPartnerConnection; }

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public PartnerConnectionResult getPartnerConnectionResult() { return partnerConnectionResult; }
    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public void setPartnerConnectionResult(PartnerConnectionResult partnerConnectionResult) { this.partnerConnectionResult = partnerConnectionResult; }

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public HashMap<String, PartnerSendState> getPartnerConnectionSendStates() { return partnerConnectionSendStates; }
    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public void setPartnerConnectionSendStates(HashMap<String, PartnerSendState> partnerConnectionSendStates) { this.partnerConnectionSendStates = partnerConnectionSendStates; }

    /** A day's weight of the beta layout (V4BetaPerfOptiActivity's conversion). */
    public WaterEntry(WeightData weight) {
        // Copies day, gram and millisOfDay straight across. A null weight throws before any field
        // is set.
        this(weight.day, weight.gram, weight.millisOfDay);
    }
}
