// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): the
// sign-in screen. It asks for an email address and signs that account in through the Firebase Auth stand-in (which
// checks no password); an anonymous user is replaced, as an upgrade without a merge conflict.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

/** Stand-in for FirebaseUI's sign-in screen. */
public class KickoffActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    public static final String EXTRA_PROVIDERS = "extra_providers";
    public static final String EXTRA_ANONYMOUS_UPGRADE = "extra_anonymous_upgrade";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn(email.getText().toString()));
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }

    /** Signs the account with this email in and finishes with its response. */
    public void signIn(String email) {
        FirebaseAuth.getInstance().signInWithCredential(EmailAuthProvider.getCredential(email, ""))
                .addOnCompleteListener(task -> {
                    Intent data;
                    if (task.isSuccessful()) {
                        data = IdpResponse.forSuccess(EmailAuthProvider.PROVIDER_ID, email, false).toIntent();
                        setResult(RESULT_OK, data);
                    } else {
                        data = IdpResponse.from(new FirebaseUiException(ErrorCodes.PROVIDER_ERROR,
                                task.getException() == null ? null : task.getException().getMessage())).toIntent();
                        setResult(RESULT_CANCELED, data);
                    }
                    finish();
                });
    }
}
