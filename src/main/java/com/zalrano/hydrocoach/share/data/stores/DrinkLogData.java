/*
 * Public fields mirror a stored drink for the mapper, with two helpers for its partner references.
 * mapOldParnterIdToNew renames a beta partner name to the current short id. getPartnerEntryId
 * reads the id map and must be given the beta name, not the renamed id.
 */
package com.zalrano.hydrocoach.share.data.stores;

import java.util.HashMap;

/**
 * A drink as the beta layout stored it (users/&lt;uid&gt;/drink-logs/&lt;day&gt;/&lt;id&gt;, full-word
 * keys), with its entry ids at the partners under the beta partner names (fitbit, samsunghealth,
 * googlefit); entities.IntakeEntry(DrinkLogData) converts it.
 */
public class DrinkLogData {
    public String title;
    public Long amount;
    public Integer color;
    public Integer cupThemeId;
    public Integer cupTypeId;
    public Long maxAmountUs;
    public Long maxAmountMetro;
    public Integer hydrationFactor;
    public Long intakeDateTime;
    /**
     * Keyed by the beta partner name, for example "fitbit" rather than "ftb".
     */
    public HashMap<String, String> partnerEntryIds;

    public DrinkLogData() {
    }

    /** The current id of a beta partner name (ftb Fitbit, smg Samsung Health, glf Google Fit), or null for an unknown one. */
    public static String mapOldParnterIdToNew(String oldPartnerId) {
        // Calling equals on the literal keeps a null argument from throwing; null and unknown
        // names both give null.
        if ("fitbit".equals(oldPartnerId)) {
            return "ftb";
        } else if ("samsunghealth".equals(oldPartnerId)) {
            return "smg";
        } else if ("googlefit".equals(oldPartnerId)) {
            return "glf";
        }
        return null;
    }

    public Long getAmount() {
        return amount;
    }

    public Integer getHydrationFactor() {
        return hydrationFactor;
    }

    /** The drink's entry id at the partner (beta partner name), or null. */
    public String getPartnerEntryId(String oldPartnerId) {
        return partnerEntryIds == null ? null : partnerEntryIds.get(oldPartnerId);
    }
}
