/*
 * Shows a time-limited Pro discount screen on top of the paywall base class, reading the discount
 * and the analytics caller from saved state or the launching intent, and closing at once when the
 * discount is missing, invalid or not in progress. A valid discount picks a regular or seasonal
 * layout; the seasonal one also switches the gradient colors and adds an emoji banner chosen by
 * substrings of the campaign name. onCreate fills prices through updatePrices, bumps the daily and
 * lifetime launch counters in shared preferences and logs a launch event, and onPurchaseFinished
 * refreshes the prices again. onPause stops the countdown and animations and sets a flag so the
 * next onResume restarts them, while onDestroy resets the background gradient and logs whether the
 * screen was touched or dismissed. Both onSaveInstanceState overloads write the same keys that
 * onCreate reads back.
 */
package com.zalrano.hydrocoach.ui.pro;

import app.dialogs.ClickActionListener;

import app.alert.AlertParams;

import app.analytics.AnalyticsHelper;

import app.analytics.AnalyticsUser;

import app.dialog.AlertDialogBuilder;

import app.diary.DiaryPieClickHandler;

import discount.DiscountCountDownTimer;

import app.dispatch.SwitchRunnable;

import g6.EnumMappers;

import app.model.ProductSku;

import app.paywall.PaywallActivity;

import app.prefs.PrefCancelListener;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;

import util.ValueUtils;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ProDiscountActivity extends PaywallActivity
{
    /**
     * Shared by all instances; onDestroy paints the background gradient from these, and onCreate
     * overwrites them for seasonal discounts, so later instances in the same process keep the
     * seasonal pair.
     */
    public static int DISCOUNT_COLOR_DARK;
    public static int DISCOUNT_COLOR_LIGHT;

    static
    {
        ValueUtils.makeLogTag( "ProDiscountActivity" );
        DISCOUNT_COLOR_DARK = -59580;
        DISCOUNT_COLOR_LIGHT = -15360;
    }

    /**
     * Per-instance copies of the colors; they start equal to the static defaults and are switched
     * together with them for seasonal discounts.
     */
    public int colorDark             = -59580;
    public int colorLight            = -15360;
    public ValueAnimator colorAnimation = null;

    public View       activityView;
    public TextView   textPercentage;
    public TextView   textPriceNew;
    public TextView   textPriceOld;
    public View       textRemainingContainer;
    public Button     buttonOk;
    public TextView   textYouWill;
    public DiscountCountDownTimer    countDownTimer = null;

    /**
     * Caller screen code, restored in onCreate and written back in onSaveInstanceState; converted
     * to a screen name for each analytics event.
     */
    public int         analyticsCaller = EnumMappers.UNKNOWN_ERROR_CODE;
    public ProDiscount proDiscount     = null;
    /**
     * Set in onPause and cleared in onResume, so the countdown and blink restart only when
     * returning from a pause, not on the first resume after onCreate.
     */
    public boolean     onPause         = false;
    /**
     * Chooses between the touch and dismiss analytics events in onDestroy.
     */
    public boolean     openProView     = false;
    /**
     * Looked up only for the seasonal layout and stays null otherwise, which is why the blink and
     * pause code check it.
     */
    public TextView    textPriceIntro = null;

    public ProDiscountActivity ()
    {
        super ( "ProDiscountActivity" );
    }

    @Override
    public final void onCreate ( final Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        // Saved state wins over the intent, so a recreated activity keeps the discount it was
        // showing; -1 is the default when the caller key is absent.
        if ( savedInstanceState != null )
        {
            analyticsCaller = EnumMappers.toErrorValue ( savedInstanceState.getInt ( "pro.discount.caller", -1 ) );
            proDiscount = ProDiscount.parseFromBundle ( savedInstanceState );
        } else if ( getIntent () != null )
        {
            analyticsCaller = EnumMappers.toErrorValue ( getIntent ().getIntExtra ( "pro.discount.caller", -1 ) );
            proDiscount = ProDiscount.parseFromIntent ( getIntent () );
        }

        // close activity if no valid discount exists
        if ( proDiscount == null || !proDiscount.isValid () || !proDiscount.isInProgress ( System.currentTimeMillis () ) )
        {
            // A layout is set even on this path; the return skips the view lookups, the counters
            // and the launch event below.
            setContentView ( R.layout.activity_pro_discount );
            finish ();
            return;
        }

        int layout = R.layout.activity_pro_discount;

        // Seasonal discounts swap to the seasonal layout and replace both the static and the
        // instance colors before setContentView runs.
        if ( proDiscount.getIsSeasonalDiscount () )
        {
            layout = R.layout.activity_pro_discount_seasonal;
            DISCOUNT_COLOR_DARK = -15525341;
            DISCOUNT_COLOR_LIGHT = -13878187;
            colorDark = -15525341;
            colorLight = -13878187;
        }

        // init ui
        setContentView ( layout );

        activityView = findViewById ( R.id.proInfoActivity );
        final TextView textHeadline = findViewById ( R.id.text_headline );
        final TextView textSubheadline = findViewById ( R.id.text_subheadline );
        textPercentage = findViewById ( R.id.text_percentage );
        textPriceNew = findViewById ( R.id.text_price_new );
        textPriceOld = findViewById ( R.id.text_price_old );
        buttonOk = findViewById ( R.id.button_ok );
        textRemainingContainer = findViewById ( R.id.text_remaining_container );
        textYouWill = findViewById ( R.id.text_you_will );

        textHeadline.setText ( ( "* " + this.getString ( R.string.label_limited_time_offer ) + " *" ).toUpperCase () );
        // Starts at "-0%"; Locale.US keeps the formatting independent of the device locale.
        textPercentage.setText ( String.format ( Locale.US, "-%s%%", "0" ) );
        // ORs the strike-through flag into the existing flags so any other paint flags stay set.
        textPriceOld.setPaintFlags ( textPriceOld.getPaintFlags () | Paint.STRIKE_THRU_TEXT_FLAG );

        // Seasonal Deals
        if ( proDiscount.getIsSeasonalDiscount () )
        {
            textPriceIntro = findViewById ( R.id.text_price_intro );
            // details starts empty and emoji starts as a default pair, covering campaigns that
            // match none of the branches, which then show "SPECIAL DEAL".
            String details = "";
            // emoji are given as unicode code points
            String emoji = ValueUtils.codePointToString( 127873 ) + ValueUtils.codePointToString( 127873 );
            String campaign = proDiscount.getCampaign ();
            // Matching uses contains and the first matching branch wins, so a campaign containing
            // both "christmas" and "new_year" gets the christmas text; getCampaign must be
            // non-null here or contains throws.
            if ( campaign.contains ( "cyber_monday" ) )
            {
                emoji = ValueUtils.codePointToString( 127873 ) + ValueUtils.codePointToString( 127873 );
                details = "CYBER MONDAY DEAL";
            } else if ( campaign.contains ( "halloween" ) )
            {
                emoji = ValueUtils.codePointToString( 127875 ) + ValueUtils.codePointToString( 127875 );
                // The year is printed from the current date using the device locale.
                details += ValueUtils.codePointToString( 128123 ) + " Happy Halloween " + DateTimeFormat.forPattern ( "yyyy" ).withLocale ( Locale.getDefault () ).print ( new DateTime () ) + " " + ValueUtils.codePointToString( 127881 );
            } else if ( campaign.contains ( "christmas" ) )
            {
                emoji = ValueUtils.codePointToString( 127876 ) + ValueUtils.codePointToString( 127877 );
                details += "MERRY CHRISTMAS";
            } else if ( campaign.contains ( "new_year" ) )
            {
                emoji = ValueUtils.codePointToString( 127878 ) + ValueUtils.codePointToString( 127879 );
                details += "HAPPY NEW YEAR";
            } else
            {
                details += "SPECIAL DEAL";
            }
            // The emoji pair is repeated four times, giving eight code points in the intro line.
            textPriceIntro.setText ( emoji + emoji + emoji + emoji );
            textSubheadline.setText ( details );
        } else
        {
            // Fills the localized template with the total hours the discount is valid, for example
            // 24 becomes "24" in the text, and then upper-cases the result.
            String details = String.format ( getString ( R.string.label_x_h_to_activate ), String.valueOf ( proDiscount.getTotalHoursValid () ) ).toUpperCase ();
            textSubheadline.setText ( details );
        }

        updatePrices ();

        // check how often this view was opened
        final AppPreferences preferences = AppPreferences.getInstance ( this );
        // Today's count is the preferences getter plus one; it is stored both in the cached field
        // and in shared preferences, where apply writes in the background.
        final int todayLaunchCount = preferences.getProDiscountTodayLaunchCount () + 1;
        preferences.proDiscountTodayLaunchCount = todayLaunchCount;
        final SharedPreferences sharedPreferences = preferences.prefs;
        sharedPreferences.edit ().putInt ( "proDiscountTodayLaunchCount", todayLaunchCount ).apply ();
        // The lifetime count is loaded from shared preferences, defaulting to 0, only while the
        // cached value is still null; it is then incremented and written back, for example a
        // stored 4 becomes 5.
        if ( preferences.proDiscountLaunchCount == null )
        {
            preferences.proDiscountLaunchCount = sharedPreferences.getInt ( "proDiscountLaunchCount", 0 );
        }
        final int launchCount = preferences.proDiscountLaunchCount.intValue () + 1;
        preferences.proDiscountLaunchCount = launchCount;
        sharedPreferences.edit ().putInt ( "proDiscountLaunchCount", launchCount ).apply ();

        final AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance ( this );
        final AnalyticsUser launchStatistics = AppPreferences.getInstance ( this ).getLaunchStatistics ();
        final Bundle eventBundle = new Bundle ();
        // The launch event carries the caller name, the launch-count params and the discount
        // details, the same fields as the touch and dismiss events in onDestroy.
        eventBundle.putString ( "caller", EnumMappers.screenName ( analyticsCaller ) );
        AnalyticsHelper.putLaunchCountParams ( launchStatistics, eventBundle );
        AnalyticsHelper.putProDiscount ( eventBundle, proDiscount );
        analyticsHelper.logEvent ( eventBundle, "launch_pro_discount" );
        onSyncReady ( );
    }

    @Override
    public final void onAccessChecked ()
    {
        // The purchase listener is attached to the button here, once access has been checked.
        buttonOk.setOnClickListener ( onPurchaseYearlyListener );

        // new Handler() with no arguments binds to the calling thread's looper; the runnable runs
        // there after 100 ms.
        new Handler ( ).postDelayed ( new SwitchRunnable ( this, 4 ), 100L );
    }

    @Override
    public final void onAccessGranted ()
    {
    }

    @Override
    public final void onPurchaseFinished ()
    {
        updatePrices ();
    }

    @Override
    public final void onRestoreFinished ()
    {
    }

    @Override
    public final void showMessage ( final String message, final boolean cancelled )
    {
        // Cancelled flows stay silent; otherwise a generic error toast is shown and the passed
        // message text is not displayed.
        if ( !cancelled )
        {
            Toast.makeText ( this, R.string.prompt_something_went_wrong, Toast.LENGTH_LONG ).show ();
        }
    }

    public final boolean shouldShowBanner ()
    {
        // never show pro banner
        return false;
    }

    @Override
    public final void onProStateChanged ( final boolean isPro, final boolean isNowPro )
    {
        // The dialog appears only when the state is loaded, the loaded user data has pro features
        // and the activity is resumed and not finishing; the isPro and isNowPro arguments are not
        // consulted.
        if ( AnalyticsLogger.isLoaded () )
        {
            if ( UserData.getHasProFeatures ( AnalyticsLogger.getState ().data ) )
            {
                final String title = getString ( R.string.prompt_purchase_successful_title );
                final String message = getString ( R.string.prompt_purchase_successful_message ) + " " + ValueUtils.codePointToString( 128166 );

                if ( isResumedAndNotFinishing ( ) )
                {
                    final AlertDialogBuilder builder = new AlertDialogBuilder ( this, R.style.DialogZalranoTheme );
                    final AlertParams params = ( AlertParams ) builder.params;
                    params.title = title;
                    params.message = message;
                    // Cancelable, so back or an outside touch dismisses it and cancellation goes
                    // to the PrefCancelListener set below.
                    params.cancelable = true;
                    builder.setPositiveButton ( getString ( android.R.string.ok ), new ClickActionListener ( this, 7 ) );
                    final PrefCancelListener listener = new PrefCancelListener ( this, 2 );
                    ( ( AlertParams ) builder.params ).onCancelListener = listener;
                    builder.create ().show ();
                }
            }
        }
    }

    @Override
    public final void showError ( final String className )
    {
    }

    public final void startCountdown ()
    {
        // Without a discount there is no end time to count toward.
        if ( proDiscount == null )
        {
            return;
        }
        // Cancels any running timer so that repeated resumes leave only one counting down.
        if ( countDownTimer != null )
        {
            countDownTimer.cancel ();
        }
        // at least 5 hours
        final long remaining = Math.max ( 18000000L, proDiscount.getValidUntil () - System.currentTimeMillis () );

        // The clamp above means a discount ending in 2 hours still counts from 18,000,000 ms,
        // while one ending in 8 hours uses its true 28,800,000 ms.
        countDownTimer = new DiscountCountDownTimer ( this, remaining, 1 );
        countDownTimer.start ();
    }

    public final void startBlinkAnimation ()
    {
        // Fades from full to half opacity over 450 ms and back, forever; one Animation object
        // drives both views, so they blink in step.
        final Animation animation = new AlphaAnimation ( 1, 0.5f );
        animation.setDuration ( 450 ); //You can manage the blinking time with this parameter
        animation.setRepeatMode ( Animation.REVERSE );
        animation.setRepeatCount ( Animation.INFINITE );
        if ( textRemainingContainer != null )
        {
            textRemainingContainer.startAnimation ( animation );
        }
        if ( textPriceIntro != null )
        {
            textPriceIntro.startAnimation ( animation );
        }
    }

    public final void updatePrices ()
    {
        // update product prices
        final ProductSku sku = proDiscount != null ? proDiscount.getSku () : null;
        final String skuPrice = sku != null ? getProductPrice ( sku.skuId ) : null;
        final String priceOld = getProductPrice ( "pro_upgrade" );

        // If either price is missing (no discount, no SKU, or no price loaded for the id), both
        // labels are hidden rather than showing one alone.
        if ( !TextUtils.isEmpty ( skuPrice ) && !TextUtils.isEmpty ( priceOld ) )
        {
            textPriceNew.setText ( skuPrice );
            textPriceOld.setText ( priceOld );
            textPriceNew.setVisibility ( View.VISIBLE );
            textPriceOld.setVisibility ( View.VISIBLE );
        } else
        {
            textPriceNew.setVisibility ( View.GONE );
            textPriceOld.setVisibility ( View.GONE );
        }
    }

    @Override
    public final void onSaveInstanceState ( final Bundle outState )
    {
        super.onSaveInstanceState ( outState );

        // Written under the same key onCreate reads; the discount is added only when present.
        outState.putInt ( "pro.discount.caller", EnumMappers.toErrorCode ( analyticsCaller ) );
        if ( proDiscount != null )
        {
            proDiscount.addToBundle ( outState );
        }
    }

    @Override
    public final void onSaveInstanceState ( final Bundle outState, final PersistableBundle outPersistentState )
    {
        // Writes the same content as the single-argument overload, for the persistable variant.
        super.onSaveInstanceState ( outState, outPersistentState );

        outState.putInt ( "pro.discount.caller", EnumMappers.toErrorCode ( analyticsCaller ) );
        if ( proDiscount != null )
        {
            proDiscount.addToBundle ( outState );
        }
    }

    @Override
    public final void onResume ()
    {
        super.onResume ();

        if ( onPause )
        {
            onPause = false;
            startCountdown ();
            startBlinkAnimation ();
        }

        // Runs on every resume, including the first one after onCreate.
        onIntroReady ( );
    }

    @Override
    public final void onPause ()
    {
        onPause = true;

        if ( countDownTimer != null )
        {
            countDownTimer.cancel ();
        }
        if ( colorAnimation != null )
        {
            // After the color animation is cancelled, the label is set to the final percent, for
            // example getPercent 30 gives "-30%".
            colorAnimation.cancel ();
            if ( proDiscount != null )
            {
                textPercentage.setText ( String.format ( Locale.US, "-%s%%", String.valueOf ( proDiscount.getPercent () ) ) );
            }
        }
        if ( textYouWill != null )
        {
            final Animation animation = textYouWill.getAnimation ();
            if ( animation != null )
            {
                animation.cancel ();
            }
        }
        if ( textPriceIntro != null )
        {
            final Animation animation = textPriceIntro.getAnimation ();
            if ( animation != null )
            {
                animation.cancel ();
            }
        }
        // super.onPause is called last, after the timer and the animations are stopped.
        super.onPause ();
    }

    /**
     * Created by a field initializer at construction, so it already exists when onAccessChecked
     * attaches it to the button.
     */
    public final DiaryPieClickHandler onPurchaseYearlyListener = new DiaryPieClickHandler ( this, 4 );

    @Override
    public final void onDestroy ()
    {
        if ( activityView != null )
        {

            // The cast requires the root view's background to be a GradientDrawable; its colors
            // are reset to the static light-to-dark pair, which holds the seasonal values if a
            // seasonal discount set them in this process.
            final GradientDrawable gradient = ( GradientDrawable ) activityView.getBackground ();
            final int[] colors = new int[]{ DISCOUNT_COLOR_LIGHT, DISCOUNT_COLOR_DARK };
            gradient.setColors ( colors );
        }
        // openProView picks "touch_pro_discount" over "dismiss_pro_discount"; proDiscount can be
        // null here when onCreate finished early.
        if ( openProView )
        {
            final AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance ( this );
            final AnalyticsUser launchStatistics = AppPreferences.getInstance ( this ).getLaunchStatistics ();
            final Bundle eventBundle = new Bundle ();
            eventBundle.putString ( "caller", EnumMappers.screenName ( analyticsCaller ) );
            AnalyticsHelper.putLaunchCountParams ( launchStatistics, eventBundle );
            AnalyticsHelper.putProDiscount ( eventBundle, proDiscount );
            analyticsHelper.logEvent ( eventBundle, "touch_pro_discount" );
        } else
        {
            final AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance ( this );
            final AnalyticsUser launchStatistics = AppPreferences.getInstance ( this ).getLaunchStatistics ();
            final Bundle eventBundle = new Bundle ();
            eventBundle.putString ( "caller", EnumMappers.screenName ( analyticsCaller ) );
            AnalyticsHelper.putLaunchCountParams ( launchStatistics, eventBundle );
            AnalyticsHelper.putProDiscount ( eventBundle, proDiscount );
            analyticsHelper.logEvent ( eventBundle, "dismiss_pro_discount" );
        }

        super.onDestroy ();
    }
}
