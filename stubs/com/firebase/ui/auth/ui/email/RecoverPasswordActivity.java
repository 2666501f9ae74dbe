// Stand-in for FirebaseUI Auth's password-recovery screen (FirebaseUI is a sign-in service stood in for here): only
// the type app.dialogs.DismissActionListener's merged FirebaseUI branch casts to (it finishes the screen with
// RESULT_OK when the "email sent" dialog is dismissed).
package com.firebase.ui.auth.ui.email;

import com.firebase.ui.auth.ui.HelperActivityBase;

public class RecoverPasswordActivity extends HelperActivityBase {
}
