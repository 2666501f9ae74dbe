// Stand-in for App Invites (com.google.android.gms.appinvite; a discontinued invitation service of Play services, not
// to be had here): the invitation is offered as a plain share of its message and link, which tells no invitation
// ids.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {}

    /** The ids of the invitations sent: a plain share sends none that could be known. */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        return new String[0];
    }

    public static final class IntentBuilder {
        private final String title;
        private CharSequence message = "";
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title.toString();
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Intent build() {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, deepLink != null ? message + " " + deepLink : message.toString());
            return Intent.createChooser(send, title);
        }
    }
}
