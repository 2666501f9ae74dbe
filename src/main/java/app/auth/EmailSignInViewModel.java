/*
 * View model for email sign-in that relies entirely on AuthFlowViewModel behavior.
 */
package app.auth;

import android.app.Application;

import viewmodel.AuthFlowViewModel;

public class EmailSignInViewModel extends AuthFlowViewModel
{
    public EmailSignInViewModel(Application application)
    {
        super(application);
    }
}
