package app.diary;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.intent.IntentHolder;
import logging.ErrorLogger;
import app.protectapp.ProtectAppHelper;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * kind decides how primary and secondary are cast and used. The four-argument constructor takes
 * secondary first and ignores the flag.
 */
public final class DelegatingClickListener implements View.OnClickListener {

    public final int kind;

    public final Object primary;

    public final Object secondary;

    public DelegatingClickListener(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DelegatingClickListener(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                final ArrayList arrayList = (ArrayList) this.secondary;
                // With exactly one entry, the partner connection settings open directly for that
                // id. Zero or several entries open the connections list. Both use request code
                // 1060.
                if (arrayList.size() == 1) {
                    final String str = (String) arrayList.get(0);
                    DiaryDayFragment diaryDayFragment = (DiaryDayFragment) this.primary;
                    diaryDayFragment.startActivityForResult(PrefActivity.newIntent(view.getContext(), 19, "PrefFragmentPartnerConnection", true, str), 1060);
                    return;
                }
                ((DiaryDayFragment) this.primary).startActivityForResult(PrefActivity.newIntent(view.getContext(), 19, "PrefFragmentConnections", true, (String) null), 1060);
                return;
            case 1:
                // Try the given intent, then the known settings screens, then battery optimization and general settings
                IntentHolder intentHolder = (IntentHolder) this.primary;
                Context context = (Context) this.secondary;
                boolean started = false;
                // Every attempt logs and swallows its exception, so the next fallback still runs.
                try {
                    context.startActivity((Intent) intentHolder.intent);
                    started = true;
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                if (!started) {
                    for (Intent intent : ProtectAppHelper.settingsIntents) {
                        // Only resolvable settings intents are tried, and the loop stops at the
                        // first one that starts.
                        if (ProtectAppHelper.isResolvable(context, intent)) {
                            try {
                                context.startActivity(intent);
                                started = true;
                            } catch (Exception e2) {
                                ErrorLogger.logException(e2);
                            }
                            if (started) {
                                break;
                            }
                        }
                    }
                }
                if (!started) {
                    try {
                        context.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                        started = true;
                    } catch (Exception e3) {
                        ErrorLogger.logException(e3);
                    }
                }
                if (started) {
                    return;
                }
                try {
                    // General settings is the last resort. If it fails as well, the click only
                    // logs the error.
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                    return;
                } catch (Exception e4) {
                    ErrorLogger.logException(e4);
                    return;
                }
            case 2:
                ((View.OnClickListener) this.secondary).onClick(view);
                ((y5.j_2) this.primary).a(1);
                return;
            default:
                RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) this.secondary;
                Object tag = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter);
                if (tag instanceof t7.d_2) {
                    t7.d_2 fastAdapter = (t7.d_2) tag;
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // A position of -1 means the holder is no longer bound, so the click is
                    // ignored.
                    if (adapterPosition != -1) {
                        D7.c_2 item = fastAdapter.h(adapterPosition);
                        if (item != null) {
                            // Handlers are dispatched only when g(position) is non-null and the
                            // item's c flag is set.
                            if (fastAdapter.g(adapterPosition) != null && item.c) {
                                Iterator iterator = ((x.d_2) fastAdapter.e.values()).iterator();
                                while (true) {
                                    x.a_2 entries = (x.a_2) iterator;
                                    if (!entries.hasNext()) {
                                        break;
                                    }
                                    ((t7.e_2) entries.next()).c(view, adapterPosition, item);
                                }
                                g2.b_2 clickListener = fastAdapter.x;
                                if (clickListener != null) {
                                    A7.j_2 drawer = (A7.j_2) clickListener.b;
                                    // When the item's e flag is set, c() runs and b is reset to
                                    // -1. Then a() runs unless an item listener exists and returns
                                    // true.
                                    if (item.e) {
                                        drawer.c();
                                        drawer.b = -1;
                                    }
                                    A7.e_2 itemClickListener = drawer.K;
                                    if (itemClickListener != null ? !itemClickListener.b(view, item) : true) {
                                        drawer.a();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
                return;
        }
    }
}
