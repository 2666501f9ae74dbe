/*
 * FlowViewModel subclass with only a constructor; all its behavior comes from FlowViewModel.
 */
package app.auth;

import android.app.Application;

import viewmodel.FlowViewModel;

public class SignInBaseViewModel extends FlowViewModel
{
    public SignInBaseViewModel(Application application)
    {
        super(application);
    }
}
