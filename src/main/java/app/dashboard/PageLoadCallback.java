package app.dashboard;

import android.text.TextUtils;

import java.util.Iterator;

import dates.DateKeys;
import app.util.ValueUtils;

/**
 * Result handler for one load of a statistic page. Kind 0 sets the date, 1 fills weightMap, 2
 * reads the last update, and any other value fills countMap. Each load then triggers its refresh.
 */
public final class PageLoadCallback implements r6.l_2 {
    public final int kind;
    public final ActivityHelper fragment;

    public PageLoadCallback(ActivityHelper page, int i) {
        this.kind = i;
        this.fragment = page;
    }

    @Override
    public final void a0(r6.b_2 snapshot) {
        switch (this.kind) {
            case 0: {
                G5.m_2 children = snapshot.b();
                ActivityHelper fragment = this.fragment;
                Iterator iterator = (Iterator) children.b;
                while (iterator.hasNext()) {
                    E6.s_2 childNode = (E6.s_2) iterator.next();
                    r6.d_2 childRef = ((r6.b_2) children.c).b.C(childNode.a.a);
                    E6.o_2.b(childNode.b);
                    // the first child with a key gives the date
                    if (!TextUtils.isEmpty(childRef.D())) {
                        fragment.date = DateKeys.parseDay(childRef.D());
                        break;
                    }
                }
                ActivityHelper.refreshDate(fragment);
                return;
            }
            case 1: {
                G5.m_2 children = snapshot.b();
                ActivityHelper fragment = this.fragment;
                Iterator iterator = (Iterator) children.b;
                while (iterator.hasNext()) {
                    E6.s_2 childNode = (E6.s_2) iterator.next();
                    r6.d_2 childRef = ((r6.b_2) children.c).b.C(childNode.a.a);
                    r6.b_2 childSnapshot = new r6.b_2(childRef, E6.o_2.b(childNode.b));
                    fragment.weightMap.put(childRef.D(), childSnapshot);
                }
                ActivityHelper.refreshWeights(fragment);
                return;
            }
            case 2: {
                // If there is no child or no value, the page's lastUpdate is left unchanged.
                r6.b_2 first = (r6.b_2) ValueUtils.unwrap(snapshot.b());
                ActivityHelper fragment = this.fragment;
                if (first != null) {
                    Long lastUpdate = (Long) first.d(Long.class);
                    if (lastUpdate != null) {
                        fragment.lastUpdate = lastUpdate.longValue();
                    }
                }
                ActivityHelper.refreshLastUpdate(fragment);
                return;
            }
            default: {
                G5.m_2 children = snapshot.b();
                ActivityHelper fragment = this.fragment;
                Iterator iterator = (Iterator) children.b;
                while (iterator.hasNext()) {
                    E6.s_2 childNode = (E6.s_2) iterator.next();
                    r6.d_2 childRef = ((r6.b_2) children.c).b.C(childNode.a.a);
                    r6.b_2 childSnapshot = new r6.b_2(childRef, E6.o_2.b(childNode.b));
                    fragment.countMap.put(childRef.D(), childSnapshot);
                }
                ActivityHelper.refreshCounts(fragment);
                return;
            }
        }
    }

    @Override
    public final void d(r6.c_2 error) {
        switch (this.kind) {
            case 0:
                int onVarious = ActivityHelper.DEFAULT_VALUE;
                return;
            case 1:
                int onVarious2 = ActivityHelper.DEFAULT_VALUE;
                return;
            case 2:
                int onVarious3 = ActivityHelper.DEFAULT_VALUE;
                return;
            default:
                int onVarious4 = ActivityHelper.DEFAULT_VALUE;
                return;
        }
    }
}
