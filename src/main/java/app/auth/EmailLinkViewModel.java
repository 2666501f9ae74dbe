/*
 * Completes an email link sign-in against FirebaseAuth for the email held in the flow's
 * FlowSettings arguments. An empty link is rejected at once with a failed result. Otherwise the
 * path depends on two things: whether an IdentityResponse is given, and whether ComponentAdapter
 * reports the user as already signed in. It then links to the current user, does a plain sign-in,
 * or signs in and follows up with the stored credential. Outcomes reach the view model only
 * through the listeners attached to each task.
 */
package app.auth;

import android.app.Application;
import android.text.TextUtils;

import account.SignInCredential;
import account.StoredCredential;
import app.dispatch.IndexedSuccessListener;
import app.multiplex.AuthOperation;
import app.multiplex.ComponentAdapter;
import app.credentials.playservices.CallbackAdapter;
import flow.LinkingContinuation;
import model.FlowSettings;
import model.OperationResult;
import providers.WidgetRequestCodes;
import response.IdentityResponse;
import scheduling.IndexedTaskListener;
import viewmodel.AuthFlowViewModel;

import com.firebase.ui.auth.FirebaseUiException;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.w_2;
import com.google.firebase.auth.FirebaseAuth;

/** Signs in with an email link. */
public class EmailLinkViewModel extends AuthFlowViewModel
{
    public EmailLinkViewModel(Application application)
    {
        super(application);
    }


    /**
     * Signs in with the email link credential. Without a response the credential is used
     * directly; with one, its stored credential is carried along into the sign-in.
     */
    public final void signInWithEmailLink(String link, IdentityResponse linkedViewModel)
    {
        // Empty or null links fail before any task starts, so setResult is the only outcome and no
        // listener runs.
        if (TextUtils.isEmpty(link))
        {
            final FirebaseUiException exception = new FirebaseUiException(6);
            OperationResult error = OperationResult.failure(exception);
            setResult(error);
            return;
        }

        final ComponentAdapter adapter = ComponentAdapter.getInstance();
        final AuthOperation multiplexCode = AuthOperation.DEFAULT;
        // arguments must be a FlowSettings; its email is paired with the link to build every
        // credential below.
        final String email = ((FlowSettings)arguments).email;
        if (linkedViewModel == null)
        {
            // Two separate credentials are built from the same link and email: one goes to the
            // auth task, the other to the failure listener.
            final SignInCredential credential = WidgetRequestCodes.createCredential(link, email);
            final SignInCredential linkCredential = WidgetRequestCodes.createCredential(link, email);
            final FirebaseAuth firebaseAuth = this.auth;
            FlowSettings preloadedUser = (FlowSettings)arguments;
            // When already signed in, the credential is linked to the current user instead of
            // starting a new sign-in, so the existing account gains it.
            Task authTask = ComponentAdapter.isSignedIn(firebaseAuth, preloadedUser) ? firebaseAuth.getCurrentUser().linkWithCredential(credential) : firebaseAuth.signInWithCredential(credential);
            authTask.addOnSuccessListener(new IndexedSuccessListener(18, this, multiplexCode))
                    .addOnFailureListener(new IndexedTaskListener(this, multiplexCode, linkCredential, 13));
            return;
        }

        // The stored credential from the response is carried into the continuation or completion
        // listener in both remaining branches.
        StoredCredential storedCredential = w_2.K(linkedViewModel);
        // This credential is built from the link argument.
        final SignInCredential credential = WidgetRequestCodes.createCredential(link, email);
        final FirebaseAuth firebaseAuth = this.auth;
        FlowSettings preloadedUser = (FlowSettings)arguments;
        if (ComponentAdapter.isSignedIn(firebaseAuth, preloadedUser))
        {
            // In the signed-in case, sign in on the auth instance that ComponentAdapter returns
            // for these arguments, then let CallbackAdapter continue with the stored credential.
            // Completion, successful or not, goes to IndexedTaskListener.
            adapter.getAuth((FlowSettings) arguments).signInWithCredential(credential)
                    .continueWithTask(new CallbackAdapter(storedCredential, 14))
                    .addOnCompleteListener(new IndexedTaskListener(this, multiplexCode, storedCredential, 14));
            return;
        }

        // Otherwise sign in on this view model's own auth and pass the result through
        // LinkingContinuation with the stored credential and response. EmailLinkSignInListener
        // reports both success and failure.
        this.auth.signInWithCredential(credential).continueWithTask(new LinkingContinuation(this, multiplexCode, storedCredential, linkedViewModel, 4)).addOnSuccessListener(new EmailLinkSignInListener(this))
                .addOnFailureListener(new EmailLinkSignInListener(this));
    }
}
