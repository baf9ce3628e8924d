/*
 * Carries the intent of Google's grant-access screen from where a Drive call reports it to the UI,
 * which starts that screen. As a Parcelable it writes and reads back only that intent.
 */
package com.weltaza.astro.module.google;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelableException;

/**
 * A Google authorization the user can grant: carries the intent of the screen that asks for it.
 */
public class GoogleAuthRecoveryException extends ParcelableException {

    private final Intent intent;

    public GoogleAuthRecoveryException(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    protected void writeFields(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
    }

    public static final Parcelable.Creator<GoogleAuthRecoveryException> CREATOR =
            new ParcelableExceptionCreator<GoogleAuthRecoveryException>(GoogleAuthRecoveryException.class) {
                @Override
                protected GoogleAuthRecoveryException readException(Parcel in, ClassLoader loader) {
                    // The intent is rebuilt with the class loader passed in, and the parcel holds
                    // nothing else.
                    Intent intent = in.readParcelable(loader);
                    return new GoogleAuthRecoveryException(intent);
                }
            };
}
