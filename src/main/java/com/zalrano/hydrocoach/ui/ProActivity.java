/*
 * Full-screen container that shows a ProFragment, opening it at a section index taken from saved
 * state or from the launch intent's "pro_section" extra, and -1 when neither has one.
 */
package com.zalrano.hydrocoach.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.DeviceUtils;

public class ProActivity extends AppCompatActivity {

    private static final String PRO_SECTION = "pro_section";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lays the content out behind the status and navigation bars while keeping stable
            // insets; the flags exist from KitKat on.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_pro);
        // Tablets follow the sensor; every other device is held in portrait.
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // -1 means no section; ProFragment acts only on values above 0.
        int pageIndexSelect = -1;
        if (savedInstanceState != null) {
            pageIndexSelect = savedInstanceState.getInt(PRO_SECTION, -1);
        } else {
            if (getIntent() != null) {
                pageIndexSelect = getIntent().getIntExtra(PRO_SECTION, -1);
            }
        }

        getSupportFragmentManager().beginTransaction()
                .a(ProFragment.newInstance(pageIndexSelect))
                .b();
    }
}
