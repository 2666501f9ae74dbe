package discount;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;

import java.util.Locale;

/**
 * The countdown of the time-limited discount offer: every interval it shows the time left
 * (hh:mm:ss) on the discount screen; when the time is up the offer has ended and the screen closes.
 */
public final class DiscountCountDownTimer extends CountDownTimer {
    public final ProDiscountActivity activity;

    /** intervalSeconds: how often the remaining time is shown. */
    public DiscountCountDownTimer(ProDiscountActivity activity, long millisInFuture, int intervalSeconds) {
        super(millisInFuture, intervalSeconds * 1000L);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TextView remaining = activity.findViewById(R.id.text_remaining);
        if (remaining == null) {
            return;
        }
        long seconds = millisUntilFinished / 1000L;
        remaining.setText(String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L));
    }

    @Override
    public void onFinish() {
        // the offer has ended
        activity.finish();
    }
}
