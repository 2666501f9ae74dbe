/*
 * Connects a task's outcome to an EmailViewModel. On success, the credential captured at
 * construction is passed to handleCredential. On failure, the task's exception becomes a failed
 * OperationResult set on the view model.
 */
package app.auth;

import account.SignInCredential;
import identity.ConsentInfoResult;
import model.OperationResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/** Hands the credential to the view model once the task succeeds, else reports the failure. */
public final class SignInCompleteListener implements OnSuccessListener, OnCompleteListener
{
    public final EmailViewModel viewModel;
    public final SignInCredential credential;

    public SignInCompleteListener(EmailViewModel viewModel, SignInCredential credential)
    {
        this.viewModel = viewModel;
        this.credential = credential;
    }

    @Override
    public void onComplete(Task task)
    {
        // The check uses isSuccessful because onComplete also fires for tasks that did not
        // succeed.
        if (task.isSuccessful())
            viewModel.handleCredential(credential);
        else
        {
            final OperationResult error = OperationResult.failure(task.getException());
            viewModel.setResult(error);
        }
    }

    @Override
    public void onSuccess(Object obj)
    {
        // A result that is not a ConsentInfoResult throws ClassCastException before the credential
        // is handled.
        final ConsentInfoResult result = (ConsentInfoResult)obj;
        viewModel.handleCredential(credential);
    }
}
