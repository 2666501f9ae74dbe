/*
 * Tints a preference's icon with a color read from XML, falling back to the theme accent color.
 * The color is resolved once, in the constructors that take attributes, and applied on each bind
 * by mutating, wrapping and tinting the icon's drawable. Errors during tinting are logged and
 * reported, and the row still binds.
 */
package com.zalrano.hydrocoach.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.ErrorReporter;
import util.ValueUtils;
import com.google.common.util.concurrent.ThemeHelpers;

public class TintIconPreference extends Preference {

    private static final String logTag = ValueUtils.makeLogTag("TintIconPreference");
    @ColorInt
    private Integer tintColor = null;

    public TintIconPreference(Context context) {
        super(context);
    }

    public TintIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public TintIconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = 21)
    public TintIconPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TintIconPreference,
                defStyleAttr, defStyleRes);
        //noinspection ResourceType
        tintColor = a.getColor(0,
                ThemeHelpers.resolveThemeColor(context, R.attr.hc_accent, R.color.hc_light_accent));
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (tintColor != null) {
            try {
                ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource. An icon without a drawable throws here and is
                // caught below.
                Drawable drawable = iconView.getDrawable().mutate();
                // Wrapping lets DrawableCompat apply the tint on API levels without native
                // drawable tinting.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, tintColor);
                // The wrapped drawable must be set back, because the wrapper, not the original,
                // carries the tint.
                iconView.setImageDrawable(drawable);
            } catch (Exception e) {
                Logger.error(logTag, "error setting color", e);
                ErrorReporter.report(e);
            }
        }
    }
}
