/*
 * Plain holder of untyped view references, filled field by field by its user; each stays null
 * until assigned.
 */
package databinding;

import android.view.View;

/**
 * The views of layout activity_one_shot_sale that OneShotSaleActivity binds by hand (the screen
 * casts each one to its view type).
 */
public final class OneShotSaleBinding {
    /**
     * No field is final, so references can be replaced after binding.
     */
    public View root;
    public View primaryButton;
    public View quaternary;
    public View konfetti;
    public View lifetime;
    public View secondaryText;
    public View tertiaryButton;
    public View tertiaryBackground;
    public View secondaryButton;
    public View quaternaryButton;
}
