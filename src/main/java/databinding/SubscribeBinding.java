/*
 * Immutable set of typed view references for the subscription screen, filled once through the
 * constructor; the fields are grouped by plan (lifetime, monthly, yearly), each with its radio
 * image, checkable option row, price, progress indicator and title, plus shared feature texts and
 * action buttons.
 */
package databinding;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedLinearLayout;

/**
 * The views of layout activity_subscribe that SubscribeActivity binds by hand (in the order it
 * passes them).
 */
public final class SubscribeBinding {
    /**
     * Every field is final and set only in the constructor, so a binding cannot be repointed;
     * nothing checks for null, so a null passed in stays null.
     */
    public final ConstraintLayout root;
    public final MaterialButton closeButton;
    /**
     * The feature section texts appear out of numeric order, in the order the constructor takes
     * them; sections 3, 9 and 10 have no field.
     */
    public final TextView featureSection8;
    public final TextView featureSection11;
    public final TextView featureSection1;
    public final TextView featureSection6;
    public final TextView featureSection5;
    public final TextView featureSection2;
    public final TextView featureSection4;
    public final TextView featureSection7;
    /**
     * headerImage is a plain ImageView, unlike the radio images, which are AppCompatImageView.
     */
    public final ImageView headerImage;
    /**
     * The lifetime plan's group; it alone has a badge, a LinearLayout holding the emoji text.
     */
    public final AppCompatImageView lifetimeRadio;
    public final CheckedLinearLayout lifetimeOption;
    public final LinearLayout lifetimeBadge;
    public final TextView lifetimeBadgeEmoji;
    /**
     * Prices and titles are CheckedTextView, which implements Checkable, unlike the plain
     * TextViews around them.
     */
    public final CheckedTextView lifetimePrice;
    public final CircularProgressIndicator lifetimeProgress;
    public final CheckedTextView lifetimeTitle;
    /**
     * The monthly group has the same radio, option, price, progress and title views as the
     * lifetime one, but no badge and no button.
     */
    public final AppCompatImageView monthlyRadio;
    public final CheckedLinearLayout monthlyOption;
    public final CheckedTextView monthlyPrice;
    public final CircularProgressIndicator monthlyProgress;
    public final CheckedTextView monthlyTitle;
    public final LinearLayout bottomContainer;
    /**
     * Only the lifetime and yearly plans have a button field; restoreButton and closeButton are
     * the other MaterialButtons.
     */
    public final MaterialButton lifetimeButton;
    public final LinearLayout featureList;
    public final LinearLayout actionLayout;
    public final TextView noteText;
    public final TextView actionText;
    public final MaterialButton restoreButton;
    /**
     * The yearly group adds two plain TextViews, yearlyMonthlyCost and yearlySaving, to the fields
     * the other plans share.
     */
    public final MaterialButton yearlyButton;
    public final AppCompatImageView yearlyRadio;
    public final CheckedLinearLayout yearlyOption;
    public final TextView yearlyMonthlyCost;
    public final TextView yearlySaving;
    public final CheckedTextView yearlyPrice;
    public final CircularProgressIndicator yearlyProgress;
    public final CheckedTextView yearlyTitle;

    /**
     * Thirty-eight positional parameters, many of one type in a row (eight TextViews after
     * closeButton), so swapping two arguments of the same type still compiles.
     */
    public SubscribeBinding(ConstraintLayout root,
            MaterialButton closeButton,
            TextView featureSection8,
            TextView featureSection11,
            TextView featureSection1,
            TextView featureSection6,
            TextView featureSection5,
            TextView featureSection2,
            TextView featureSection4,
            TextView featureSection7,
            ImageView headerImage,
            AppCompatImageView lifetimeRadio,
            CheckedLinearLayout lifetimeOption,
            LinearLayout lifetimeBadge,
            TextView lifetimeBadgeEmoji,
            CheckedTextView lifetimePrice,
            CircularProgressIndicator lifetimeProgress,
            CheckedTextView lifetimeTitle,
            AppCompatImageView monthlyRadio,
            CheckedLinearLayout monthlyOption,
            CheckedTextView monthlyPrice,
            CircularProgressIndicator monthlyProgress,
            CheckedTextView monthlyTitle,
            LinearLayout bottomContainer,
            MaterialButton lifetimeButton,
            LinearLayout featureList,
            LinearLayout actionLayout,
            TextView noteText,
            TextView actionText,
            MaterialButton restoreButton,
            MaterialButton yearlyButton,
            AppCompatImageView yearlyRadio,
            CheckedLinearLayout yearlyOption,
            TextView yearlyMonthlyCost,
            TextView yearlySaving,
            CheckedTextView yearlyPrice,
            CircularProgressIndicator yearlyProgress,
            CheckedTextView yearlyTitle) {
        // The assignments mirror the parameter list one to one; adding a view means a field, a
        // parameter and a line here, in matching order at the call site.
        this.root = root;
        this.closeButton = closeButton;
        this.featureSection8 = featureSection8;
        this.featureSection11 = featureSection11;
        this.featureSection1 = featureSection1;
        this.featureSection6 = featureSection6;
        this.featureSection5 = featureSection5;
        this.featureSection2 = featureSection2;
        this.featureSection4 = featureSection4;
        this.featureSection7 = featureSection7;
        this.headerImage = headerImage;
        this.lifetimeRadio = lifetimeRadio;
        this.lifetimeOption = lifetimeOption;
        this.lifetimeBadge = lifetimeBadge;
        this.lifetimeBadgeEmoji = lifetimeBadgeEmoji;
        this.lifetimePrice = lifetimePrice;
        this.lifetimeProgress = lifetimeProgress;
        this.lifetimeTitle = lifetimeTitle;
        this.monthlyRadio = monthlyRadio;
        this.monthlyOption = monthlyOption;
        this.monthlyPrice = monthlyPrice;
        this.monthlyProgress = monthlyProgress;
        this.monthlyTitle = monthlyTitle;
        this.bottomContainer = bottomContainer;
        this.lifetimeButton = lifetimeButton;
        this.featureList = featureList;
        this.actionLayout = actionLayout;
        this.noteText = noteText;
        this.actionText = actionText;
        this.restoreButton = restoreButton;
        this.yearlyButton = yearlyButton;
        this.yearlyRadio = yearlyRadio;
        this.yearlyOption = yearlyOption;
        this.yearlyMonthlyCost = yearlyMonthlyCost;
        this.yearlySaving = yearlySaving;
        this.yearlyPrice = yearlyPrice;
        this.yearlyProgress = yearlyProgress;
        this.yearlyTitle = yearlyTitle;
    }
}
