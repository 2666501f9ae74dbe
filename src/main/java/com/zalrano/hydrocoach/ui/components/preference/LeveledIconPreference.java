/*
 * Sets the drawable level of a tinted preference icon from an XML integer attribute, so a
 * level-aware drawable can show one of its states. At bind time, when a level is set, an icon with
 * wrap_content width is given a fixed square size from md_icon_size and centred. The level is then
 * applied. A failure is logged and reported instead of breaking the bind.
 */
package com.zalrano.hydrocoach.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.LogUtils;

public class LeveledIconPreference extends TintIconPreference {

    private static final String logTag = LogUtils.tagFor(LeveledIconPreference.class);
    /**
     * -1 means no level was configured, and binding then leaves the icon as the parent set it.
     */
    private int imageLevel = -1;

    public LeveledIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public LeveledIconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.zalrano.hydrocoach.AttrResources.Styleable.LeveledIconPreference,
                defStyleAttr, defStyleRes);
        // A missing attribute yields -1, which disables the level step.
        imageLevel = a.getInteger(0, -1);
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        // The parent runs first and installs the tinted drawable, so the level below applies to
        // that drawable.
        super.onBindView(view);
        if (imageLevel != -1) {
            try {
                ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
                ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                // if wrap_content, we set a fixed width and height, else we don't mess with it
                if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    lp.height = getContext().getResources().getDimensionPixelSize(
                            R.dimen.md_icon_size);
                    lp.width = getContext().getResources().getDimensionPixelSize(
                            R.dimen.md_icon_size);
                    iconView.setLayoutParams(lp);
                    // CENTER draws the drawable at its own size inside the fixed box, without
                    // scaling it.
                    iconView.setScaleType(ImageView.ScaleType.CENTER);
                }
                iconView.setImageLevel(imageLevel);
            } catch (Exception e) {
                Logger.error(logTag, "error setting image level", e);
                ErrorReporter.report(e);
            }
        }
    }
}
