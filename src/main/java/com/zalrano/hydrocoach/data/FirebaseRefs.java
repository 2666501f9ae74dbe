package com.zalrano.hydrocoach.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import java.util.HashMap;

import app.account.AccountInfo;

/**
 * References into the realtime database of the first Firebase version: the signed-in user's node
 * users/&lt;uid&gt; and the nodes below it, and parsers of their snapshots.
 */
public final class FirebaseRefs {

    private FirebaseRefs() {
    }

    /** The node at path below the signed-in user's node, or null when nobody is signed in. */
    public static DatabaseReference getReference(String path) {
        DatabaseReference userRef = AccountInfo.getUserRef();
        return userRef == null ? null : userRef.child(path);
    }

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    /** .info/connected: true while the client is connected to the database. */
    public static DatabaseReference getConnectedRef() {
        return AccountInfo.getConnectedRef();
    }

    /** The promo codes the user may redeem, promo-code. */
    public static DatabaseReference getPromoCodeRef() {
        return getReference("promo-code");
    }

    /** users/&lt;uid&gt; of the signed-in user, or null when nobody is signed in. */
    public static DatabaseReference getUserRef() {
        return AccountInfo.getUserRef();
    }

    /** The user's profile and settings, prf. */
    public static DatabaseReference getProfileRef() {
        return getReference("prf");
    }

    /** The user's cups, cps/&lt;id&gt;. */
    public static DatabaseReference getCupsRef() {
        return getReference("cps");
    }

    /** The drinks per day, drnk/&lt;day&gt;/&lt;id&gt;. */
    public static DatabaseReference getDrinkLogsRef() {
        return getReference("drnk");
    }

    /** The index of the drinks per day, drnk-i. */
    public static DatabaseReference getDrinkLogsIndexRef() {
        return getReference("drnk-i");
    }

    /** The daily targets per day, trgt/&lt;day&gt;. */
    public static DatabaseReference getTargetsRef() {
        return getReference("trgt");
    }

    /** The index of the daily targets, trgt-i. */
    public static DatabaseReference getTargetsIndexRef() {
        return getReference("trgt-i");
    }

    /** The weights per day, wgt/&lt;day&gt;. */
    public static DatabaseReference getWeightsRef() {
        return getReference("wgt");
    }

    /** The pregnancy per day, prgnc/&lt;day&gt;. */
    public static DatabaseReference getPregnancyRef() {
        return getReference("prgnc");
    }

    /** The nursing per day, nrsg/&lt;day&gt;. */
    public static DatabaseReference getNursingRef() {
        return getReference("nrsg");
    }

    /** The weather per day, wtr/&lt;day&gt;. */
    public static DatabaseReference getWeatherRef() {
        return getReference("wtr");
    }

    /** The lifestyle per day, lfstl/&lt;day&gt;. */
    public static DatabaseReference getLifestyleRef() {
        return getReference("lfstl");
    }

    /** Drinks whose deletion at a partner failed, con-drnk-del-fail/&lt;day&gt;/&lt;partner&gt;/&lt;id&gt;. */
    public static DatabaseReference getFailedDrinkDeletionsRef() {
        return getReference("con-drnk-del-fail");
    }

    /** The cups of a cps snapshot by id, each with its id. */
    public static HashMap<String, DrinkEntry> parseCups(DataSnapshot snapshot) {
        HashMap<String, DrinkEntry> cups = new HashMap<>();
        if (snapshot == null) {
            return cups;
        }
        for (DataSnapshot child : snapshot.getChildren()) {
            DrinkEntry cup = child.getValue(DrinkEntry.class);
            if (cup != null) {
                cups.put(child.getKey(), cup.withId(child.getKey()));
            }
        }
        return cups;
    }
}
