/*
 * Signals a Facebook authentication failure, such as the expired token reported by
 * FacebookCredentials.checkNotExpired, as a subtype of FacebookAuthException.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.os.Parcelable;

import unnamed.ParcelableException;

public class FacebookAuthError extends FacebookAuthException {

    public FacebookAuthError() {
        super();
    }

    public FacebookAuthError(String message) {
        super(message);
    }

    public FacebookAuthError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The shared creator is given this class so a parcelled error can be rebuilt when passed in a
     * Bundle.
     */
    public static final Parcelable.Creator<FacebookAuthError> CREATOR =
            new ParcelableException.ParcelableExceptionCreator<>(FacebookAuthError.class);
}
