// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): signs the
// local user in and out through the Firebase Auth stand-in (com.google.firebase.auth).
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

/**
 * Stand-in for FirebaseUI's sign-in screen: one email field and a sign-in button (the local service
 * checks no password). An anonymous user is upgraded when the caller asked for it; if the account
 * already exists, the result is ANONYMOUS_UPGRADE_MERGE_CONFLICT with the credential to link. Back
 * gives RESULT_CANCELED without a response, as FirebaseUI does.
 */
public class KickoffActivity extends Activity {
    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    /**
     * Never read here: the screen offers email sign-in only, where FirebaseUI shows a picker of
     * the requested providers.
     */
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.providers";
    static final String EXTRA_ANONYMOUS_UPGRADE = "com.firebase.ui.auth.anonymousUpgrade";

    public EditText emailField;
    public Button signInButton;
    public TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        emailField = new EditText(this);
        emailField.setHint("Email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        signInButton = new Button(this);
        signInButton.setText("Sign in with email");
        errorText = new TextView(this);
        root.addView(emailField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(signInButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(errorText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        signInButton.setOnClickListener(v -> signIn(emailField.getText().toString().trim()));
    }

    void signIn(final String email) {
        if (email.isEmpty() || !email.contains("@")) {
            errorText.setText("Enter a valid email address");
            return;
        }
        final AuthCredential credential = EmailAuthProvider.getCredential(email, "");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser current = auth.getCurrentUser();
        boolean upgrade = getIntent().getBooleanExtra(EXTRA_ANONYMOUS_UPGRADE, false) && current != null && current.isAnonymous();
        if (upgrade) {
            current.linkWithCredential(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    finishWith(RESULT_OK, IdpResponse.forSuccess(EmailAuthProvider.PROVIDER_ID, email, true));
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    finishWith(RESULT_CANCELED, IdpResponse.forMergeConflict(EmailAuthProvider.PROVIDER_ID, email));
                } else {
                    finishWith(RESULT_CANCELED, IdpResponse.from(task.getException()));
                }
            });
        } else {
            auth.signInWithCredential(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    finishWith(RESULT_OK, IdpResponse.forSuccess(EmailAuthProvider.PROVIDER_ID, email, false));
                } else {
                    finishWith(RESULT_CANCELED, IdpResponse.from(task.getException()));
                }
            });
        }
    }

    private void finishWith(int resultCode, IdpResponse response) {
        setResult(resultCode, response.toIntent());
        finish();
    }
}
