// Stand-in for FirebaseUI Auth's HelperActivityBase (FirebaseUI is a sign-in service stood in for here): only the
// member app.dialogs.DismissActionListener's merged FirebaseUI branch calls, finish(resultCode, data).
package com.firebase.ui.auth.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class HelperActivityBase extends AppCompatActivity {

    /** Ends the screen with the result and data. */
    public void finish(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
