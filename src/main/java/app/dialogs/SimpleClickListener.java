/*
 * Gives a dialog click a fixed reaction chosen by kind: kinds 1 to 3 dismiss, kinds 0 and 4 to 6
 * do nothing, and any other kind cancels the dialog, which, unlike dismiss, also runs its cancel
 * listener.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class SimpleClickListener implements DialogInterface.OnClickListener
{
    public SimpleClickListener(int kind)
    {
        this.kind = kind;
    }

    public final int kind;

    @Override
    public final void onClick(final DialogInterface dialog, final int v)
    {
        switch (kind)
        {
            case 0:
                break;

            case 1:
                dialog.dismiss();
                break;

            case 2:
                dialog.dismiss();
                break;

            case 3:
                dialog.dismiss();
                break;

            case 4:
                break;

            case 5:
                break;

            case 6:
                break;

            default:
                dialog.cancel();
                break;

        }
    }
}
