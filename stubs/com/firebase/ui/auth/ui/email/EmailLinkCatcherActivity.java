// Stand-in for FirebaseUI Auth's email-link catcher screen (FirebaseUI is a sign-in service stood in for here): only
// the members app.prefs.ThemeChoiceListener's merged FirebaseUI branch calls — the request code field and the
// finish-with-result call (FirebaseUI's HelperActivityBase.finish(resultCode, data)).
package com.firebase.ui.auth.ui.email;

import android.app.Activity;
import android.content.Intent;

public class EmailLinkCatcherActivity extends Activity {

    /** Request code of the email-link flow. */
    public static int f = 10;

    /** Ends the screen with the result and data. */
    public void r0(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
