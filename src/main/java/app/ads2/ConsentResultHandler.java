package app.ads2;

import app.consent.ConsentFailureListener;
import app.dispatch.DispatchRunnable;
import app.handlers.MixedTaskHandler;
import base.CoreActivity;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;


/**
 * Serves two roles, chosen by which constructor is used. Each callback casts the fields to the
 * types of its own constructor, so an instance must only receive the callbacks that match how it
 * was built. (The second role, a library's completion callback, is in ConsentResultHandlerLibraryKinds.)
 */
public final class ConsentResultHandler implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final Object target;
    public final boolean blocking;
    public final Object completion;
    public final Object result;

    public ConsentResultHandler(MixedTaskHandler taskHandler, boolean blocking, CoreActivity baseActivityRef, ConsentAction callback) {
        this.target = taskHandler;
        this.blocking = blocking;
        this.completion = baseActivityRef;
        this.result = callback;
    }

    /**
     * Hands the dispatch and failure listener to the consent SDK only when blocking is false. When
     * blocking is true, nothing happens.
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        MixedTaskHandler taskHandler = (MixedTaskHandler)this.target;
        if (!this.blocking) {
            Context applicationContext = ((CoreActivity)this.completion).getApplicationContext();
            DispatchRunnable dispatchRunnable = new DispatchRunnable(6, taskHandler, (ConsentAction) this.result);
            ConsentFailureListener failureListener = new ConsentFailureListener(14);
            UserMessagingPlatform.loadConsentForm(applicationContext, dispatchRunnable, failureListener);
        }
    }
}
