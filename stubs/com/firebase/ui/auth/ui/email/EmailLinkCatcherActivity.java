// Stand-in for FirebaseUI Auth's email-link catcher screen (FirebaseUI is a sign-in service stood in for here): only
// what app.prefs.ThemeChoiceListener's merged FirebaseUI branch calls, the finish-with-result of HelperActivityBase.
package com.firebase.ui.auth.ui.email;

import com.firebase.ui.auth.ui.HelperActivityBase;

public class EmailLinkCatcherActivity extends HelperActivityBase {
}
