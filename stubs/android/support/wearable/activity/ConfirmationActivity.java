// Stand-in for android.support.wearable.activity.ConfirmationActivity (Wearable UI library, not served): shows a
// short confirmation (the extra message, or a mark for the animation type) and closes itself after a second.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(28);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
        // With a message set, only the text shows and no mark, and OPEN_ON_PHONE_ANIMATION gets
        // the same mark as success; the library's activity plays an animation for each type.
        view.setText(message != null ? message : type == FAILURE_ANIMATION ? "\u2717" : "\u2713");
        setContentView(view);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
