/*
 * Starts a banner ad load for a request and callback. Only when both flags read below are true is
 * the work queued on the shared AppConstants executor as an AmountPresenter; otherwise a zzbuf
 * built for the BANNER format runs directly with the callback.
 */
package app.ads3;

import Q3.g_2;

import android.content.Context;

import app.dispatch3.AppConstants;

import com.google.android.gms.internal.ads.zzbdc;
import com.google.android.gms.internal.ads.zzbfa;
import com.google.android.gms.internal.ads.zzbuf;

import presenters.AmountPresenter;

import settings.AppSettings;

public final class BannerAdLoader {
    public final S0.a_2 delegate;

    public BannerAdLoader(S0.a_2 delegate) {
        this.delegate = delegate;
    }

    public static void loadBanner(Context ctx, g_2 adRequest, CupSize callback) {
        Q3.b_2 format = Q3.b_2.BANNER;
        zzbdc.zza(ctx);
        boolean shouldAsync, shouldBind;
        shouldAsync = ((Boolean) zzbfa.zzj.zze()).booleanValue();
        // The && short-circuits, so the settings flag is read only when the first flag is true.
        shouldBind = shouldAsync && ((Boolean) AppSettings.instance.flags.zzb(zzbdc.zzlu)).booleanValue();
        if (shouldAsync && shouldBind) {
            AppConstants.executor
                    .execute(new AmountPresenter(ctx, adRequest, callback, 17));
        } else {
            new zzbuf(ctx, format, adRequest.a, null)
                    .zzb(callback);
        }
    }
}
