/*
 * Base parcelable exception for Facebook authentication; FacebookLoginFragment reads one from its
 * arguments to decide what to request again.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.os.Parcelable;

import unnamed.ParcelableException;

public class FacebookAuthException extends ParcelableException {

    public FacebookAuthException() {
        super();
    }

    public FacebookAuthException(String message) {
        super(message);
    }

    public FacebookAuthException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The shared creator is given this class to build instances back from a Parcel.
     */
    public static final Parcelable.Creator<FacebookAuthException> CREATOR =
            new ParcelableException.ParcelableExceptionCreator<>(FacebookAuthException.class);
}
