/*
 * AuthFlowViewModel subclass holding a public mutable email field for other code to read and set.
 */
package app.auth;

import android.app.Application;

import viewmodel.AuthFlowViewModel;

public class EmailViewModel extends AuthFlowViewModel
{
    public String email;

    public EmailViewModel(Application application)
    {
        super(application);
    }
}
