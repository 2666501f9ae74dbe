/*
 * Turns a Firebase Realtime Database snapshot of one keyed child map into a HashMap from child key
 * to parsed value, with the value class picked by the type given at construction. parse first
 * checks that the snapshot's own key is the node name expected for that type, and returns an empty
 * map rather than null when it is not. Each child's key becomes the map key. Children with an
 * empty key or a null converted value are left out, so the map can hold fewer entries than the
 * node has children.
 */
package app.realtime.parse;

import android.text.TextUtils;

import app.realtime.base.ParserBase;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoUnlock;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo;

import java.util.HashMap;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

public final class KeyedEntityParser extends ParserBase {
    // selects which keyed child map is parsed
    public final int type;

    /**
     * The type is fixed for the parser's lifetime: 0 reads "adDys" as Long values, 1 reads "cps"
     * as DrinkEntry, 2 reads "promos" as PromoUnlock, and any other value falls to the default
     * branch, which reads "purchs" as PurchaseInfo.
     */
    public KeyedEntityParser(int type) {
        this.type = type;
    }

    @Override
    public final HashMap parse(DataSnapshot snapshot) {
        // Because the return type is a raw HashMap, callers must know from type which value class
        // the map holds; each branch returns its own map, so no case falls through even though
        // default is written first.
        switch (type) {
            default:
                HashMap<String, PurchaseInfo> purchasesMap = new HashMap<>();
                if (snapshot.exists()) {
                    DatabaseReference purchasesRef = snapshot.getRef();
                    String snapshotKey = purchasesRef.getKey();
                    // A snapshot taken at any other node, or at the root where the key is null,
                    // yields the empty map.
                    if (!TextUtils.isEmpty(snapshotKey) && TextUtils.equals(snapshotKey, "purchs")) {
                        // children are read as raw nodes: the key comes from the child reference,
                        // the value from the indexed node
                        for (DataSnapshot child : snapshot.getChildren()) {
                            DatabaseReference fieldRef = child.getRef();
                            if (!child.exists()) {
                                continue;
                            }
                            String purchaseSku = fieldRef.getKey();
                            if (TextUtils.isEmpty(purchaseSku)) {
                                continue;
                            }
                            // Exceptions thrown by getValue are not caught here, so one child that
                            // cannot be converted aborts the whole parse, while a null value only
                            // skips that child.
                            final PurchaseInfo purchaseInfo = child.getValue(PurchaseInfo.class);
                            if (purchaseInfo == null) {
                                continue;
                            }
                            // The stored value is what withSku returns for the child key; for
                            // example, a child "x" under "purchs" ends up as key "x" mapped to the
                            // result of withSku("x"), and since sibling keys are unique no entry
                            // is overwritten.
                            purchasesMap.put(purchaseSku, purchaseInfo.withSku(purchaseSku));
                        }
                    }
                }
                return purchasesMap;
            case 2:
                HashMap<String, PromoUnlock> promoUnlocksMap = new HashMap<>();
                if (snapshot.exists()) {
                    DatabaseReference promosRef = snapshot.getRef();
                    String snapshotKey = promosRef.getKey();
                    // Same checks as the default branch, with "promos" as the required node key
                    // and PromoUnlock as the value class.
                    if (!TextUtils.isEmpty(snapshotKey) && TextUtils.equals(snapshotKey, "promos")) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            DatabaseReference fieldRef = child.getRef();
                            if (!child.exists()) {
                                continue;
                            }
                            String promoSku = fieldRef.getKey();
                            if (TextUtils.isEmpty(promoSku)) {
                                continue;
                            }
                            final PromoUnlock promoUnlock = child.getValue(PromoUnlock.class);
                            if (promoUnlock == null) {
                                continue;
                            }
                            promoUnlocksMap.put(promoSku, promoUnlock.withSku(promoSku));
                        }
                    }
                }
                return promoUnlocksMap;
            // Unlike the other cases, this one has no snapshot.exists() check and does not skip empty
            // values. An entry is kept only if it converts, has a non-null amount and has a
            // non-empty key.
            case 1:
                HashMap<String, DrinkEntry> cupSizesMap = new HashMap<>();
                {
                    String snapshotKey = snapshot.getRef().getKey();
                    {
                        // A null key is not tested separately here; TextUtils.equals against "cps"
                        // is false for it, so a root snapshot still gives an empty map.
                        if (TextUtils.equals(snapshotKey, "cps")) {
                            for (DataSnapshot child : snapshot.getChildren()) {
                                final DatabaseReference allAchievementGoalsReachedRef = child.getRef();
                                final String cupKey = allAchievementGoalsReachedRef.getKey();
                                DrinkEntry cupSize;
                                // An IncompatibleClassChangeError during conversion is rethrown as
                                // a RuntimeException naming the child reference, so it stops the
                                // whole parse instead of skipping the child.
                                try { cupSize = child.getValue(DrinkEntry.class); } catch (IncompatibleClassChangeError e) {
                                    throw new RuntimeException("IncompatibleClassChangeError of CupSize: " + e.getMessage()
                                            + " for allAchievementGoalsReachedRef " + allAchievementGoalsReachedRef);
                                }
                                if (cupSize == null || cupSize.getAmount() == null || TextUtils.isEmpty(cupKey)) {
                                    continue;
                                }
                                // Entries are keyed by the child key and stored as the result of
                                // withId on that key.
                                cupSizesMap.put(cupKey, cupSize.withId(cupKey));
                            }
                        }
                    }
                }
                return cupSizesMap;
            case 0:
                HashMap<String, Long> achievementsMap = new HashMap<>();
                if (snapshot.exists()) {
                    final DatabaseReference achievementsRef = snapshot.getRef();
                    String key = achievementsRef.getKey();
                    if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "adDys")) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            final DatabaseReference fieldRef = child.getRef();
                            if (!child.exists()) {
                                continue;
                            }
                            if (TextUtils.isEmpty(fieldRef.getKey())) {
                                continue;
                            }
                            String achievementKey = fieldRef.getKey();
                            if (TextUtils.isEmpty(achievementKey)) {
                                continue;
                            }
                            Long achievement = null;
                            try {
                                achievement = child.getValue(Long.class);
                            } catch (Exception e) {
                                // values that cannot be converted are skipped
                            }
                            if (achievement == null) {
                                continue;
                            }
                            // Values are stored as read, with no withId or withSku step, unlike
                            // the other branches.
                            achievementsMap.put(achievementKey, achievement);
                        }
                    }
                }
                return achievementsMap;
        }
    }
}
