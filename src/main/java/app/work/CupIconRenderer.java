/*
 * Builds layered cup icons from drawable resources looked up by name. render reads the theme,
 * type, maximum and amount from a DrinkEntry and passes them to createCupDrawable. That method
 * stacks a faded copy of the cup under a tinted copy clipped from the bottom, then sets the
 * stack's level through getFillLevel, using the level bounds found for the cup type.
 * getCupResource resolves the resource id and falls back to a placeholder.
 */
package app.work;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;
import units.UnitType;

/**
 * Draws a cup icon: the cup of its theme and type (drawable cup_icon_&lt;theme&gt;_&lt;base type&gt;)
 * faint as the empty cup, and over it the same cup in the drink's colour, clipped from the bottom
 * by the drawable level, so the level shows how full the cup is (see {@link #getFillLevel}).
 */
public final class CupIconRenderer {

    private CupIconRenderer() {
    }

    /** The drawable of a cup of the theme and type; the placeholder cup when there is none. */
    public static int getCupResource(int cupThemeId, int cupTypeId) {
        // Uses the base type, so every type sharing a base type shares one drawable.
        String name = "cup_icon_" + cupThemeId + "_" + AmountCalculator.baseTypeId(cupTypeId);
        try {
            // Reads the static int field of R.drawable by name; an unknown name throws
            // NoSuchFieldException, a ReflectiveOperationException, and gives the placeholder.
            return R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return R.drawable.ic_cup_placeholder;
        }
    }

    /**
     * The cup of the theme and type in the colour; its level (0 to 10000) is the fill level, set
     * here from the amount in a cup holding maxAmount.
     */
    public static LayerDrawable createCupDrawable(Context context, UnitType unitType, int cupThemeId, int cupTypeId,
            long maxAmount, long amount, int color) {
        int res = getCupResource(cupThemeId, cupTypeId);
        // Each copy is mutated on its own, so the alpha and the colour filter change only that
        // copy and not other drawables loaded from the same resource.
        Drawable empty = ContextCompat.getDrawable(context, res).mutate();
        empty.setAlpha(64);
        Drawable full = ContextCompat.getDrawable(context, res).mutate();
        // SRC_IN keeps the cup's shape but paints it entirely in the given colour.
        full.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The ClipDrawable shows nothing at level 0 and the full height at 10000, growing up from
        // the bottom; the level set on the LayerDrawable reaches both layers.
        LayerDrawable cup = new LayerDrawable(new Drawable[]{empty, new ClipDrawable(full, Gravity.BOTTOM, ClipDrawable.VERTICAL)});
        // The level bounds come from the config found for this type, unit and amount.
        AmountCalculator type = WeightSyncHub.getSharedInstance().findConfig(cupTypeId, unitType, amount);
        cup.setLevel(getFillLevel(maxAmount, type.minLevel, type.maxLevel, amount));
        return cup;
    }

    /**
     * The cup icon of a cup size. With showLevel the level shows the cup's amount, else the cup is
     * drawn full. The last flag is not used by the drawing.
     */
    public static LayerDrawable render(Context context, DrinkEntry entry, UnitType unitType, boolean showLevel, boolean flag) {
        int themeId = DrinkEntry.getCupThemeIdSafely(entry);
        int typeId = DrinkEntry.getCupTypeIdSafely(entry, unitType);
        long maxAmount = DrinkEntry.getMaxAmountSafely(entry, unitType);
        LayerDrawable cup = createCupDrawable(context, unitType, themeId, typeId, maxAmount,
                DrinkEntry.getAmountSafely(entry, unitType), DrinkEntry.getColorSafely(entry));
        if (!showLevel) {
            // 10000 is the highest drawable level, so the clipped layer shows the whole cup.
            cup.setLevel(10000);
        }
        return cup;
    }

    /**
     * The image level of a cup holding amount of maxAmount: minLevel for an empty cup, maxLevel
     * for a full one (an amount above the maximum counts as full). For example, 150 of 300 between
     * 1000 and 9000 gives 5000.
     */
    public static int getFillLevel(long maxAmount, int minLevel, int maxLevel, long amount) {
        // A maximum of zero or less would divide by zero, so the cup is drawn at maxLevel.
        if (maxAmount <= 0) {
            return maxLevel;
        }
        // Clamps the amount into 0..maxAmount, so a negative amount gives minLevel and 400 of 300
        // gives maxLevel.
        long filled = Math.max(0, Math.min(amount, maxAmount));
        // The product is computed in long before dividing, so the result stays between minLevel
        // and maxLevel without overflowing int.
        return (int) (minLevel + (maxLevel - minLevel) * filled / maxAmount);
    }
}
