/*
 * Android CountDownTimer that updates a discount screen once a second; owner is cast by kind on
 * every tick and at the end, so owner must match kind: a ProActivity for 0, a ProDiscountActivity
 * otherwise.
 */
package discount;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;

import java.util.Locale;

/**
 * The countdown of a time-limited discount, ticking every second; kind picks the screen: 0 the pro
 * page (its expiry line, hidden when the offer ends), 1 the discount offer screen (the time left;
 * the screen closes when the offer ends).
 */
public final class DiscountCountDownTimer extends CountDownTimer {
    public final Object owner;
    public final int kind;

    public DiscountCountDownTimer(Object owner, long millisInFuture, int kind) {
        super(millisInFuture, DateUtils.SECOND_IN_MILLIS);
        this.owner = owner;
        this.kind = kind;
    }

    /** Hours are taken mod 24, as the pro page shows them. */
    static String format(long millis) {
        // Example: 90,061,000 ms is 25 h 1 min 1 s and prints as "01:01:01", the full day dropped.
        return String.format(Locale.US, "%02d:%02d:%02d",
                (int) (millis / DateUtils.HOUR_IN_MILLIS % 24),
                (int) (millis / DateUtils.MINUTE_IN_MILLIS % 60),
                (int) (millis / DateUtils.SECOND_IN_MILLIS % 60));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Any kind other than 0 takes the discount screen path.
        if (kind == 0) {
            ProActivity activity = (ProActivity) owner;
            // When expiryText is null the tick does nothing.
            if (activity.expiryText != null) {
                activity.expiryText.setText(activity.getString(R.string.pro_offer_expiry, format(millisUntilFinished)));
            }
            return;
        }
        // The view is looked up on every tick and skipped if the layout lacks it.
        TextView remaining = ((ProDiscountActivity) owner).findViewById(R.id.text_remaining);
        if (remaining != null) {
            remaining.setText(format(millisUntilFinished));
        }
    }

    /**
     * At the end the pro page only hides its line, while the discount screen closes itself.
     */
    @Override
    public void onFinish() {
        // the offer has ended
        if (kind == 0) {
            ProActivity activity = (ProActivity) owner;
            if (activity.expiryText != null) {
                activity.expiryText.setVisibility(View.GONE);
            }
            return;
        }
        ((ProDiscountActivity) owner).finish();
    }
}
