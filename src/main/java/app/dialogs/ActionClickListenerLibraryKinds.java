/*
 * Handles a dialog click by kind, casting the target to the type that kind expects. Kind 2 stores
 * the tapped index on a ChoiceHost and closes the dialog. Kind 7 lets a ProgressTask proceed. Kind
 * 8 opens a fixed help page through ApiConfig.openUri. Any other kind does nothing, and a target
 * of the wrong type throws ClassCastException.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import app.ads.ApiConfig;
import app.ads.ProgressTask;
import app.choice.ChoiceHost;
import app.config.AppConfig;

/**
 * Branches of ActionClickListener copied from the ads library (debug menu choice, continue, and the
 * Ad Manager help link). No app code builds these kinds; they stay here, out of the build.
 */
final class ActionClickListenerLibraryKinds
{
    static void onClick(final DialogInterface dialog, final int v, Object finalTarget, int kind)
    {
        switch (kind)
        {
            case 2:

                ChoiceHost choiceHost = (ChoiceHost) finalTarget;

                // Records the tapped position and sets clickedButton to -1, which is
                // DialogInterface.BUTTON_POSITIVE, before dismissing.
                choiceHost.selectedIndex = v;
                choiceHost.clickedButton = -1;

                dialog.dismiss();
                break;


            // The dialog is left open for this kind; only kind 2 dismisses it here.
            case 7:
                ((ProgressTask) finalTarget).proceed();
                break;

            case 8:
                ApiConfig apiConfig = AppConfig.instance.apiConfig;
                // target must be a Context.
                ApiConfig.openUri((Context) finalTarget, Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push"));
                break;


        }
    }
}
