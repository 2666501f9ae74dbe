/*
 * Application-scoped view model that adds nothing to FlowViewModel beyond its constructor.
 */
package app.auth;

import android.app.Application;

import viewmodel.FlowViewModel;

public class AuthViewModel extends FlowViewModel
{
    public AuthViewModel(Application application)
    {
        super(application);
    }
}
