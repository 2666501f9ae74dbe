package widget;

import androidx.core.content.ContextCompat;

import tabs.TabsIntentBuilder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.View;

import app.handlers.LinkLauncher;

import java.lang.ref.WeakReference;

public final class ClickableLinkSpan extends URLSpan {
    /**
     * Held weakly so the span does not keep the Context alive; a click after it has been collected
     * does nothing.
     */
    public final WeakReference<Context> contextRef;
    public final String url;
    public final LinkLauncher customTabsIntent;

    public ClickableLinkSpan(Context context, String url) {
        super(url);
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        int attrColor = com.bumptech.glide.c_2.M(context, 2130968857, ContextCompat.getColor(context, 2131099816));
        TabsIntentBuilder builder = new TabsIntentBuilder();
        Bundle bundle = new Bundle();
        // ORing with 0xFF000000 sets the alpha byte, so the toolbar colour is always opaque.
        bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", attrColor | -16777216);
        builder.colorSchemeParams = bundle;
        ((Intent) builder.intent).putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        this.customTabsIntent = builder.build();
    }

    @Override
    public final void onClick(View view) {
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            this.customTabsIntent.launch(context, Uri.parse(this.url));
        }
    }
}
