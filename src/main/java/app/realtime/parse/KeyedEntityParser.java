package app.realtime.parse;

import E6.o_2;
import E6.s_2;
import E6.u_2;

import G5.m_2;

import android.text.TextUtils;

import app.realtime.base.ParserBase;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoUnlock;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo;

import java.util.HashMap;
import java.util.Iterator;

import r6.b_2;
import r6.d_2;

/**
 * Turns a snapshot of one keyed child map into a HashMap from child key to entity. type picks the
 * map: 0 reads "adDys" into Long, 1 reads "cps" into DrinkEntry, 2 reads "promos" into
 * PromoUnlock, and any other value reads "purchs" into PurchaseInfo.
 */
public final class KeyedEntityParser extends ParserBase {
    // selects which keyed child map is parsed
    public final int type;

    public KeyedEntityParser(int type) {
        this.type = type;
    }

    /**
     * A snapshot whose key does not match the selected map yields an empty map, never null.
     * Children with an empty key, an empty value or a value that does not convert are dropped, so
     * one bad child never fails the whole map.
     */
    @Override
    public final HashMap parse(b_2 snapshot) {
        switch (type) {
            // Although it is listed first, default only runs for types other than 0, 1 and 2. A
            // new type therefore needs its own case, or it will be parsed as purchases.
            default:
                HashMap<String, PurchaseInfo> purchasesMap = new HashMap<>();
                if (snapshot.a()) {
                    d_2 purchasesRef = snapshot.b;
                    String snapshotKey = purchasesRef.D();
                    if (!TextUtils.isEmpty(snapshotKey) && TextUtils.equals(snapshotKey, "purchs")) {
                        // children are read as raw nodes: the key comes from the child reference,
                        // the value from the indexed node
                        m_2 children = snapshot.b();
                        Iterator childIterator = (Iterator) children.b;
                        while (childIterator.hasNext()) {
                            s_2 childNode = (s_2) childIterator.next();
                            d_2 fieldRef = ((b_2) children.c).b.C(childNode.a.a);
                            u_2 value = o_2.b(childNode.b).a;
                            if (value.isEmpty()) {
                                continue;
                            }
                            String purchaseSku = fieldRef.D();
                            if (TextUtils.isEmpty(purchaseSku)) {
                                continue;
                            }
                            final PurchaseInfo purchaseInfo = (PurchaseInfo) A6.b_2.b(PurchaseInfo.class, value.getValue());
                            if (purchaseInfo == null) {
                                continue;
                            }
                            // The map holds the object returned by withSku, carrying the child key
                            // as its sku.
                            purchasesMap.put(purchaseSku, purchaseInfo.withSku(purchaseSku));
                        }
                    }
                }
                return purchasesMap;
            case 2:
                HashMap<String, PromoUnlock> promoUnlocksMap = new HashMap<>();
                if (snapshot.a()) {
                    d_2 promosRef = snapshot.b;
                    String snapshotKey = promosRef.D();
                    if (!TextUtils.isEmpty(snapshotKey) && TextUtils.equals(snapshotKey, "promos")) {
                        m_2 children = snapshot.b();
                        Iterator childIterator = (Iterator) children.b;
                        while (childIterator.hasNext()) {
                            s_2 childNode = (s_2) childIterator.next();
                            d_2 fieldRef = ((b_2) children.c).b.C(childNode.a.a);
                            u_2 value = o_2.b(childNode.b).a;
                            if (value.isEmpty()) {
                                continue;
                            }
                            String promoSku = fieldRef.D();
                            if (TextUtils.isEmpty(promoSku)) {
                                continue;
                            }
                            final PromoUnlock promoUnlock = (PromoUnlock) A6.b_2.b(PromoUnlock.class, value.getValue());
                            if (promoUnlock == null) {
                                continue;
                            }
                            promoUnlocksMap.put(promoSku, promoUnlock.withSku(promoSku));
                        }
                    }
                }
                return promoUnlocksMap;
            // Unlike the other cases, this one has no snapshot.a() check and does not skip empty
            // values. An entry is kept only if it converts, has a non-null amount and has a
            // non-empty key.
            case 1:
                HashMap<String, DrinkEntry> cupSizesMap = new HashMap<>();
                {
                    String snapshotKey = snapshot.b.D();
                    {
                        if (TextUtils.equals(snapshotKey, "cps")) {
                            m_2 children = snapshot.b();
                            Iterator childIterator = (Iterator) children.b;
                            while (childIterator.hasNext()) {
                                s_2 childNode = (s_2) childIterator.next();
                                final d_2 allAchievementGoalsReachedRef = ((b_2) children.c).b.C(childNode.a.a);
                                final o_2 indexedValue = o_2.b(childNode.b);
                                final String cupKey = allAchievementGoalsReachedRef.D();
                                DrinkEntry cupSize;
                                // A class-shape mismatch is rethrown with the child reference in
                                // the message, so it aborts the whole parse instead of skipping
                                // the entry.
                                try { cupSize = (DrinkEntry) A6.b_2.b(DrinkEntry.class, indexedValue.a.getValue()); } catch (IncompatibleClassChangeError e) {
                                    throw new RuntimeException("IncompatibleClassChangeError of CupSize: " + e.getMessage()
                                            + " for allAchievementGoalsReachedRef " + allAchievementGoalsReachedRef);
                                }
                                if (cupSize == null || cupSize.getAmount() == null || TextUtils.isEmpty(cupKey)) {
                                    continue;
                                }
                                // withId gives each cup its own map key, so the stored id and the
                                // key always match.
                                cupSizesMap.put(cupKey, cupSize.withId(cupKey));
                            }
                        }
                    }
                }
                return cupSizesMap;
            case 0:
                HashMap<String, Long> achievementsMap = new HashMap<>();
                if (snapshot.a()) {
                    final d_2 achievementsRef = snapshot.b;
                    String key = achievementsRef.D();
                    if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "adDys")) {
                        m_2 children = snapshot.b();
                        Iterator childIterator = (Iterator) children.b;
                        while (childIterator.hasNext()) {
                            final s_2 childNode = (s_2) childIterator.next();
                            final d_2 fieldRef = ((b_2) children.c).b.C(childNode.a.a);
                            final u_2 value = o_2.b(childNode.b).a;
                            if (value.isEmpty()) {
                                continue;
                            }
                            if (TextUtils.isEmpty(fieldRef.D())) {
                                continue;
                            }
                            String achievementKey = fieldRef.D();
                            if (TextUtils.isEmpty(achievementKey)) {
                                continue;
                            }
                            Long achievement = null;
                            // Any conversion exception drops only this entry. Keep the try around
                            // the conversion alone so one unreadable value does not lose the rest.
                            try {
                                achievement = (Long) A6.b_2.b(Long.class, value.getValue());
                            } catch (Exception e) {
                                // values that cannot be converted are skipped
                            }
                            if (achievement == null) {
                                continue;
                            }
                            achievementsMap.put(achievementKey, achievement);
                        }
                    }
                }
                return achievementsMap;
        }
    }
}
