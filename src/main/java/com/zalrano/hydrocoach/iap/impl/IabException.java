package com.zalrano.hydrocoach.iap.impl;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an
 * associated IabResult (an error).
 */
public class IabException extends Exception
{
    /**
     * Never null in a constructed instance, because the constructors read its message for the
     * exception text.
     */
    IabResult mResult;

    public IabException(IabResult r)
    {
        this(r, null);
    }

    public IabException(int response, String message)
    {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause)
    {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause)
    {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult()
    {
        return mResult;
    }

}
