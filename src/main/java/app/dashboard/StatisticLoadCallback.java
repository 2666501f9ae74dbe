package app.dashboard;

import android.text.TextUtils;

import java.util.Iterator;

import dates.DateKeys;
import app.util.ValueUtils;

/**
 * Result handler for one step of the statistic export chain. The kind picks the step: 2 fills
 * countMap, 3 finds the first date, 0 fills weightMap and 1 reads the last update. Each step
 * starts the next, ending with the export.
 */
public final class StatisticLoadCallback implements r6.l_2 {
    public final int kind;
    public final StatisticFragment fragment;

    public StatisticLoadCallback(StatisticFragment statisticFragment, int i) {
        this.kind = i;
        this.fragment = statisticFragment;
    }

    @Override
    public final void a0(r6.b_2 snapshot) {
        switch (this.kind) {
            case 0: {
                // Every child is stored under its key in weightMap. loadGoal creates that map
                // before this step runs.
                G5.m_2 children = snapshot.b();
                StatisticFragment fragment = this.fragment;
                Iterator iterator = (Iterator) children.b;
                while (iterator.hasNext()) {
                    E6.s_2 childNode = (E6.s_2) iterator.next();
                    r6.d_2 childRef = ((r6.b_2) children.c).b.C(childNode.a.a);
                    r6.b_2 childSnapshot = new r6.b_2(childRef, E6.o_2.b(childNode.b));
                    fragment.weightMap.put(childRef.D(), childSnapshot);
                }
                StatisticFragment.loadChart(fragment);
                return;
            }
            case 1: {
                // If there is no child or no value, lastUpdate keeps the 0 that loadChart set.
                r6.b_2 first = (r6.b_2) ValueUtils.unwrap(snapshot.b());
                StatisticFragment fragment = this.fragment;
                if (first != null) {
                    Long lastUpdate = (Long) first.d(Long.class);
                    if (lastUpdate != null) {
                        fragment.lastUpdate = lastUpdate.longValue();
                    }
                }
                StatisticFragment.startExport(fragment);
                return;
            }
            case 2: {
                // countMap is created by showLoading before this step runs.
                G5.m_2 children = snapshot.b();
                StatisticFragment fragment = this.fragment;
                Iterator iterator = (Iterator) children.b;
                while (iterator.hasNext()) {
                    E6.s_2 childNode = (E6.s_2) iterator.next();
                    r6.d_2 childRef = ((r6.b_2) children.c).b.C(childNode.a.a);
                    r6.b_2 childSnapshot = new r6.b_2(childRef, E6.o_2.b(childNode.b));
                    fragment.countMap.put(childRef.D(), childSnapshot);
                }
                StatisticFragment.loadTypes(fragment);
                return;
            }
            default: {
                G5.m_2 children = snapshot.b();
                StatisticFragment fragment = this.fragment;
                Iterator iterator = (Iterator) children.b;
                while (iterator.hasNext()) {
                    E6.s_2 childNode = (E6.s_2) iterator.next();
                    r6.d_2 childRef = ((r6.b_2) children.c).b.C(childNode.a.a);
                    E6.o_2.b(childNode.b);
                    // the first child with a key gives the first date
                    if (!TextUtils.isEmpty(childRef.D())) {
                        fragment.firstDate = DateKeys.parseDay(childRef.D());
                        break;
                    }
                }
                StatisticFragment.loadGoal(fragment);
                return;
            }
        }
    }

    @Override
    public final void d(r6.c_2 error) {
        // Every step fails the same way. The error message is shown and the chain stops, so the
        // export never starts.
        switch (this.kind) {
            case 0:
                StatisticFragment.showError(this.fragment);
                return;
            case 1:
                StatisticFragment.showError(this.fragment);
                return;
            case 2:
                StatisticFragment.showError(this.fragment);
                return;
            default:
                StatisticFragment.showError(this.fragment);
                return;
        }
    }
}
