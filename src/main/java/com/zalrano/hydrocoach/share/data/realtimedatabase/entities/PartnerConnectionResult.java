/*
 * Firebase-mapped record of one partner's result for an entry, with the id, the value, the value
 * it replaced, the receive time and a notified flag, each null until set and stored under a short
 * key.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.PropertyName;

/**
 * What a partner connection (Fitbit, Google Fit, Samsung Health) returned for one entry: the
 * partner's id, the value (ml-based amount or grams), the value it replaced, and when it came in.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PartnerConnectionResult {
    // These are the stored child names; the notified flag uses the literal "ntf" instead of a
    // constant.
    public static final String ID_KEY = "id";
    public static final String VALUE_KEY = "val";
    public static final String OLD_VALUE_KEY = "old";
    public static final String RECEIVED_AT_KEY = "rcv";

    @PropertyName(ID_KEY)
    private String id = null;
    @PropertyName(VALUE_KEY)
    private Long value = null;
    @PropertyName(OLD_VALUE_KEY)
    private Long oldValue = null;
    @PropertyName(RECEIVED_AT_KEY)
    private Long receivedAt = null;

    // No-argument constructor for Firebase's snapshot mapping.
    public PartnerConnectionResult() {
    }

    @PropertyName(ID_KEY)
    public String getId() { return id; }
    @PropertyName(ID_KEY)
    public void setId(String id) { this.id = id; }

    @PropertyName(VALUE_KEY)
    public Long getValue() { return value; }
    // The value and the old value are both Long, so null means not present rather than zero.
    @PropertyName(VALUE_KEY)
    public void setValue(Long value) { this.value = value; }

    @PropertyName(OLD_VALUE_KEY)
    public Long getOldValue() { return oldValue; }
    @PropertyName(OLD_VALUE_KEY)
    public void setOldValue(Long oldValue) { this.oldValue = oldValue; }

    @PropertyName(RECEIVED_AT_KEY)
    public Long getReceivedAt() { return receivedAt; }
    @PropertyName(RECEIVED_AT_KEY)
    public void setReceivedAt(Long receivedAt) { this.receivedAt = receivedAt; }

    /** The user was told of the entry the partner sent (the V4 migration marks the legacy ones so). */
    @PropertyName("ntf")
    private Boolean notifiedUser = null;

    // "ntf" is written as a literal on the field, the getter and the setter, so a change to the
    // key must touch all three.
    @PropertyName("ntf")
    public Boolean getNotifiedUser() { return notifiedUser; }
    @PropertyName("ntf")
    public void setNotifiedUser(Boolean notifiedUser) { this.notifiedUser = notifiedUser; }
}
