/*
 * Dialog button handler that refreshes the partner preferences of a ConnectionsPrefFragment after
 * the user answers a dialog. The owner is cast to ComponentAdapter and its target to
 * ConnectionsPrefFragment. The owner passed in must therefore be such an adapter, or onClick
 * throws ClassCastException. A null owner makes the click do nothing.
 */
package app.bratevel;

import android.content.DialogInterface;

import app.multiplex.ComponentAdapter;
import app.prefs.ConnectionsPrefFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {


    public final int kind;

    public final NoResolutionClickListener owner;

    public DialogClickListener(PartnerConnector connector, NoResolutionClickListener owner, int kind) {
        this.kind=kind;

        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both branches do the same thing, so kind does not change the outcome.
        switch(kind){

            case 0:

                NoResolutionClickListener noResolutionClickListener = owner;
                if (noResolutionClickListener != null) {
                    ConnectionsPrefFragment fragment = (ConnectionsPrefFragment) ((ComponentAdapter) noResolutionClickListener).target;
                    ConnectionsPrefFragment.refreshPartnerPrefs(fragment);
                }
                break;

            default:
                noResolutionClickListener = owner;
                if (noResolutionClickListener != null) {
                    ConnectionsPrefFragment fragment = (ConnectionsPrefFragment) ((ComponentAdapter) noResolutionClickListener).target;
                    ConnectionsPrefFragment.refreshPartnerPrefs(fragment);
                }
                break;
        }

    }


}
