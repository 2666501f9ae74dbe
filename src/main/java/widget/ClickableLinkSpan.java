/*
 * URL span that opens its link in a Custom Tab with a coloured toolbar and page title, built once
 * at construction. The context is held weakly so the span does not keep it alive, and a click
 * after the context is collected does nothing.
 */
package widget;

import androidx.core.content.ContextCompat;

import androidx.browser.customtabs.CustomTabsIntent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.View;


import java.lang.ref.WeakReference;

public final class ClickableLinkSpan extends URLSpan {
    public final WeakReference<Context> contextRef;
    public final String url;
    public final CustomTabsIntent customTabsIntent;

    public ClickableLinkSpan(Context context, String url) {
        super(url);
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        // The toolbar colour comes from a helper given the context, an attribute id and a fallback
        // resource colour.
        int attrColor = com.bumptech.glide.UserAndUiHelpers.getAttrColor(context, 2130968857, ContextCompat.getColor(context, 2131099816));
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        Bundle bundle = new Bundle();
        // OR-ing with 0xFF000000 forces full alpha. For example, 0x00336699 becomes 0xFF336699, so
        // the toolbar is opaque.
        bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", attrColor | -16777216);
        // The value is put in the bundle and read straight back, so the builder receives the same
        // opaque colour.
        builder.setToolbarColor(bundle.getInt("android.support.customtabs.extra.TOOLBAR_COLOR"));
        builder.setShowTitle(true);
        this.customTabsIntent = builder.build();
    }

    @Override
    public final void onClick(View view) {
        Context context = (Context) this.contextRef.get();
        // Silently skipped when the context has been garbage-collected.
        if (context != null) {
            this.customTabsIntent.launchUrl(context, Uri.parse(this.url));
        }
    }
}
