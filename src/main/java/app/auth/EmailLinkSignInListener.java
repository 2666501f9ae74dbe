/*
 * Turns the outcome of an email link sign-in task into a result on the EmailLinkViewModel. A
 * failure becomes a failed OperationResult passed to setResult. A success is unpacked from the
 * ConsentInfoResult into a ProviderUser response, which goes to handleSuccess together with the
 * raw result. One class serves as both listeners, so the same type can be attached for either
 * outcome.
 */
package app.auth;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import identity.AccountUser;
import identity.ConsentInfoResult;
import model.OperationResult;
import model.ProviderUser;
import response.ResponseBuilder;
import viewmodel.AuthFlowViewModel;

/** Reports the outcome of an email link sign-in to the view model. */
public final class EmailLinkSignInListener implements OnSuccessListener, OnFailureListener
{
    public final EmailLinkViewModel handler;

    public EmailLinkSignInListener(EmailLinkViewModel handler)
    {
        this.handler = handler;
    }

    @Override
    public void onFailure(Exception e)
    {
        final OperationResult error = OperationResult.failure(e);
        handler.setResult(error);
    }

    @Override
    public void onSuccess(Object obj)
    {
        // The task result must be a ConsentInfoResult; any other type throws ClassCastException
        // here.
        final ConsentInfoResult result = (ConsentInfoResult)obj;
        final AuthFlowViewModel viewModel = handler;
        final AccountUser user = result.info.user;
        final String email = user.email;
        final Uri photoUri = user.getPhotoUri();
        final String identifier = user.identifier;
        // The provider tag is fixed to emailLink, and the email, identifier and photo come from
        // the account user.
        ProviderUser response = new ProviderUser("emailLink", email, null, identifier, photoUri);
        viewModel.handleSuccess(new ResponseBuilder(response).build(), result);
    }
}
