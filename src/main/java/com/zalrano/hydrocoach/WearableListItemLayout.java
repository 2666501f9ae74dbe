/*
 * List row that fades its label and shrinks its cup image when it leaves the centre of a
 * WearableListView, and restores both when centred. onFinishInflate finds the two child views,
 * which the proximity callbacks then use.
 */
package com.zalrano.hydrocoach;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WearableListItemLayout extends RelativeLayout implements WearableListView.OnCenterProximityListener {

    private final float fadedAlpha;
    private TextView nameView;
    private ImageView cupImage;
    private final float scaleFactor;

    public WearableListItemLayout(Context context) {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both values are stored in integer resources as percentages, so a resource value of 40
        // becomes 0.4.
        fadedAlpha = getResources().getInteger(R.integer.action_text_faded_alpha) / 100f;
        scaleFactor = getResources().getInteger(R.integer.action_scale_image) / 100f;
    }

    @Override
    public void onCenterPosition(boolean scrolling_down) {
        nameView.setAlpha(1.0f);
        cupImage.animate().scaleX(1.0f).scaleY(1.0f);
    }

    @Override
    public void onNonCenterPosition(boolean scrolling_down) {
        nameView.setAlpha(fadedAlpha);
        // The image scales through an animation, while the label's alpha changes at once.
        cupImage.animate().scaleX(scaleFactor).scaleY(scaleFactor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get references to various views
        cupImage = (ImageView) findViewById(R.id.image_cup);
        nameView = (TextView) findViewById(R.id.name);
    }

}
