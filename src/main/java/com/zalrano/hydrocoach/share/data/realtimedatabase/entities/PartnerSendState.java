/*
 * Firebase-mapped state of sending one entry to one partner: the partner name, an integer state
 * code, the time it changed and the partner's entry id, each under a short key.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.PropertyName;

/**
 * How far an entry has been sent to one partner connection (10 pending, 20 failed, 30 sent, as
 * the callers read it), when that state changed, and the partner's id for the entry.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PartnerSendState {
    // These are the stored child names, and existing data depends on them.
    public static final String PARTNER_KEY = "ptnr";
    public static final String SEND_STATE_KEY = "st";
    public static final String SEND_STATE_UPDATED_AT_KEY = "at";
    public static final String ENTRY_ID_KEY = "id";

    @PropertyName(PARTNER_KEY)
    private String partner = null;
    @PropertyName(SEND_STATE_KEY)
    private Integer sendState = null;
    @PropertyName(SEND_STATE_UPDATED_AT_KEY)
    private Long sendStateUpdatedAt = null;
    @PropertyName(ENTRY_ID_KEY)
    private String entryId = null;

    // Firebase needs this empty constructor to map a snapshot.
    public PartnerSendState() {
    }

    // Sets only the partner; the state, the time and the entry id stay null until their setters
    // run.
    public PartnerSendState(String partner) {
        this.partner = partner;
    }

    @PropertyName(PARTNER_KEY)
    public String getPartner() { return partner; }
    @PropertyName(PARTNER_KEY)
    public void setPartner(String partner) { this.partner = partner; }

    @PropertyName(SEND_STATE_KEY)
    public Integer getSendState() { return sendState; }
    // The code is not checked, so any Integer, or null, is stored as given.
    @PropertyName(SEND_STATE_KEY)
    public void setSendState(Integer sendState) { this.sendState = sendState; }

    @PropertyName(SEND_STATE_UPDATED_AT_KEY)
    public Long getSendStateUpdatedAt() { return sendStateUpdatedAt; }
    @PropertyName(SEND_STATE_UPDATED_AT_KEY)
    public void setSendStateUpdatedAt(Long sendStateUpdatedAt) { this.sendStateUpdatedAt = sendStateUpdatedAt; }

    @PropertyName(ENTRY_ID_KEY)
    public String getEntryId() { return entryId; }
    @PropertyName(ENTRY_ID_KEY)
    public void setEntryId(String entryId) { this.entryId = entryId; }
}
