/*
 * Failure listener that wraps the task exception in a failed OperationResult and sets it on the
 * owning EmailViewModel.
 */
package app.auth;

import model.OperationResult;

import com.google.android.gms.tasks.OnFailureListener;

/** Reports a failed task to the view model. */
public final class SignInFailureListener implements OnFailureListener
{
    public final EmailViewModel owner;
    public final int kind;

    public SignInFailureListener(EmailViewModel owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFailure(Exception e)
    {
        // kind selects a branch, and both branches report the exception to the owner in the same
        // way.
        switch (kind)
        {
            case 0:
            {
                OperationResult error = OperationResult.failure(e);
                owner.setResult(error);
                break;
            }
            default:
            {
                OperationResult error = OperationResult.failure(e);
                owner.setResult(error);
                break;
            }
        }
    }
}
