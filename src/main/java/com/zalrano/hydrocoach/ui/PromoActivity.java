/*
 * Full-screen promotion screen whose image, colors and button text come from the launch intent
 * built by createIntent, or from saved state after recreation. onCreate reads the six values,
 * applies them to the layout, wires the button to PromoButtonClickListener and logs an opened
 * event. onSaveInstanceState writes the same six keys back, so a recreated activity does not
 * depend on the intent. isPromoPeriod is a static check against a one-day window in the default
 * time zone.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.DateUtils;
import com.zalrano.hydrocoach.util.UIUtils;

import java.util.Calendar;

public class PromoActivity extends AppCompatActivity {

    /**
     * The same keys serve as intent extras and as saved-state entries.
     */
    private static final String PROMO_NAME = "promo_name";
    private static final String BACKGROUND_IMG_RES_ID = "background_img_res_id";
    private static final String GENERAL_BACKGROUND_HEX = "general_background_hex";
    private static final String BUTTON_TEXT = "button_text";
    private static final String BUTTON_TEXT_HEX = "button_text_hex";
    private static final String BUTTON_BACKGROUND_HEX = "button_background_hex";

    /**
     * Used as the prefix of the opened event's action and handed to the button's click listener
     * through this activity.
     */
    String promoName;
    private int backgroundResId;
    private String generalBackgroundHex;
    private String buttonText;
    private String buttonTextHex;
    private String buttonBackgroundHex;

    /**
     * The background image is not a parameter; it is always the fixed halloween_promo drawable.
     */
    public static Intent createIntent(Context context, String promoName,
                                      String generalBackgroundHex,
                                      String buttonText,
                                      String buttonTextHex, String buttonBackgroundHex) {
        Intent intent = new Intent(context, PromoActivity.class);
        intent.putExtra(PROMO_NAME, promoName);
        intent.putExtra(BACKGROUND_IMG_RES_ID, R.drawable.halloween_promo);
        intent.putExtra(GENERAL_BACKGROUND_HEX, generalBackgroundHex);
        intent.putExtra(BUTTON_TEXT, buttonText);
        intent.putExtra(BUTTON_TEXT_HEX, buttonTextHex);
        intent.putExtra(BUTTON_BACKGROUND_HEX, buttonBackgroundHex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lays the content out behind the system bars while keeping stable insets.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_promo);
        // Tablets follow the sensor; other devices are held in portrait.
        if (UIUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Saved state wins over the intent, so values restored after recreation are used even if
        // the intent has changed.
        if (savedInstanceState != null) {
            promoName = savedInstanceState.getString(PROMO_NAME);
            backgroundResId = savedInstanceState.getInt(BACKGROUND_IMG_RES_ID, -1);
            generalBackgroundHex = savedInstanceState.getString(GENERAL_BACKGROUND_HEX);
            buttonText = savedInstanceState.getString(BUTTON_TEXT);
            buttonTextHex = savedInstanceState.getString(BUTTON_TEXT_HEX);
            buttonBackgroundHex = savedInstanceState.getString(BUTTON_BACKGROUND_HEX);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                promoName = intent.getStringExtra(PROMO_NAME);
                // A missing image extra leaves the resource id at -1.
                backgroundResId = intent.getIntExtra(BACKGROUND_IMG_RES_ID, -1);
                generalBackgroundHex = intent.getStringExtra(GENERAL_BACKGROUND_HEX);
                buttonText = intent.getStringExtra(BUTTON_TEXT);
                buttonTextHex = intent.getStringExtra(BUTTON_TEXT_HEX);
                buttonBackgroundHex = intent.getStringExtra(BUTTON_BACKGROUND_HEX);
            }
        }

        ((ImageView) findViewById(R.id.background)).setImageResource(backgroundResId);
        // Color.parseColor throws IllegalArgumentException for text it cannot read; for example,
        // "#FF6600" parses and "orange-ish" throws. The general background and the button text
        // colors are required.
        findViewById(R.id.root).setBackgroundColor(Color.parseColor(generalBackgroundHex));

        Button button = (Button) findViewById(R.id.positive_button);
        button.setTextColor(Color.parseColor(buttonTextHex));
        // The button background is optional; when it is null, the layout's own background stays.
        if (buttonBackgroundHex != null) {
            button.setBackgroundColor(Color.parseColor(buttonBackgroundHex));
        }
        button.setText(buttonText);
        button.setOnClickListener(new PromoButtonClickListener(this));

        // The action is the promo name plus " opened". For example, "sale" is logged as "sale
        // opened".
        AnalyticsTracker.getInstance(this).trackEvent(getString(R.string.promotion_category), promoName + " opened", "PromoActivity opened");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves every value read in onCreate, so a recreated activity rebuilds the same screen
        // without the intent.
        outState.putString(PROMO_NAME, promoName);
        outState.putInt(BACKGROUND_IMG_RES_ID, backgroundResId);
        outState.putString(GENERAL_BACKGROUND_HEX, generalBackgroundHex);
        outState.putString(BUTTON_TEXT, buttonText);
        outState.putString(BUTTON_TEXT_HEX, buttonTextHex);
        outState.putString(BUTTON_BACKGROUND_HEX, buttonBackgroundHex);
    }

    /**
     * The start is hour 0 and minute 0 of a fixed day in the default time zone. The end comes from
     * DateUtils.getMaxTimeOfDay for that start. Both bounds are exclusive.
     */
    public static boolean isPromoPeriod() {
        long currentDate = System.currentTimeMillis();
        Calendar tempCalendar = Calendar.getInstance();
        // The calendar starts from the current time, and only the hour and minute are reset later.
        // The current seconds and milliseconds therefore carry into the start; for example, a call
        // at 10:15:42.500 gives a start of 00:00:42.500 on the fixed day.
        tempCalendar.setTimeInMillis(System.currentTimeMillis());
        tempCalendar.set(Calendar.YEAR, 2016);
        tempCalendar.set(Calendar.MONTH, Calendar.OCTOBER);
        tempCalendar.set(Calendar.DAY_OF_MONTH, 31);
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        long startDate = tempCalendar.getTimeInMillis();
        long endDate = DateUtils.getMaxTimeOfDay(startDate);
        // Exact equality with either bound returns false, so the instant of the start itself is
        // outside the window.
        return currentDate > startDate && currentDate < endDate;
    }
}
