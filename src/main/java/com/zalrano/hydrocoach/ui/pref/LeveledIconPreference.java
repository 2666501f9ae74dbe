/*
 * A preference whose icon drawable is switched to a stored level each time its row view is bound,
 * so one level-list icon can show different states.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LeveledIconPreference extends Preference {
    public LeveledIconPreference(Context context) {
        super(context);
    }

    public LeveledIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeveledIconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument Preference constructor exists only from API 21, so the lint warning is
     * suppressed here.
     */
    @SuppressLint("NewApi")
    public LeveledIconPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * A level of -1 means unset; onBindView leaves the icon alone until another value is stored.
     */
    int level = -1;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (level != -1) {
            // The icon is looked up by the platform id; if it is missing, or any exception is
            // thrown, the bind still completes.
            try {
                ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
                if (icon != null) {
                    icon.setImageLevel(level);
                }
            } catch (Exception e) {

            }
        }
    }
}
