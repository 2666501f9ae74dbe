package com.zalrano.hydrocoach.iab.impl;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class IabException extends Exception {
    /**
     * Package-private so that code in this package can read it directly.
     */
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must not be null, because its message becomes the exception message. cause may be null, as
     * in the one-argument constructor.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (result) associated with this exception. */
    public IabResult getResult() {
        return result;
    }
}
