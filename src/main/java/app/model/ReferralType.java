/*
 * Referral kinds, each with a string key.
 */
package app.model;

public enum ReferralType {
    REDEEM_CODE("redeem_code"),
    INVITE_10_FRIENDS("invite_10_friends"),
;

    public final String key;

    ReferralType(String key) {
        this.key = key;
    }
}
