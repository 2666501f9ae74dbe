package com.zalrano.hydrocoach.share.cup;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.zalrano.hydrocoach.R;

/**
 * Cup pictures: a block in the cup's colour that fills from the bottom with the drawable level.
 */
public class CupIcons {

    public static Drawable createRecordDrawable(Context context, CupRecord record, int unitTypeId, boolean small, boolean white) {
        int color = record.color == -1 ? context.getResources().getColor(R.color.basic_blue) : record.color;
        return new ClipDrawable(new ColorDrawable(color), Gravity.BOTTOM, ClipDrawable.VERTICAL);
    }

    /**
     * The level for an amount of a cup with the given capacity, between the cup picture's empty and full levels.
     */
    public static int interpolateLevel(int levelStart, int fillEnd, int maxAmount, int amount) {
        if (maxAmount <= 0 || amount >= maxAmount)
            return fillEnd;
        if (amount <= 0)
            return levelStart;
        return levelStart + (int) ((long) (fillEnd - levelStart) * amount / maxAmount);
    }

    public static int getRecordDrawableResId(Context context, int unitTypeId, CupRecord record, boolean small, boolean white) {
        return R.drawable.ic_watch_cup;
    }

    /**
     * The picture of a cup of the given shape, colour, style, size and material: a block in its colour
     * (the default blue for -1), full when filled.
     */
    public static Drawable getCupDrawable(Context context, int unitTypeId, int cupShape, int color, int style, int amount,
                                          boolean filled, int material) {
        Drawable drawable = new ClipDrawable(new ColorDrawable(color == -1 ? context.getResources().getColor(R.color.basic_blue) : color),
                Gravity.BOTTOM, ClipDrawable.VERTICAL);
        drawable.setLevel(filled ? 10000 : 0);
        return drawable;
    }
}
