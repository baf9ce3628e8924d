/*
 * Generic job failure that can be sent in a Parcel; CREATOR rebuilds it through the shared
 * parcelable-exception creator.
 */
package com.weltaza.astro.jobs;

import android.os.Parcelable;

import unnamed.ParcelableException;

/**
 * Generic job exception.
 */
public class JobException extends ParcelableException {

    public JobException() {
        super();
    }

    public JobException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public static final Parcelable.Creator<JobException> CREATOR =
            new ParcelableExceptionCreator<JobException>(JobException.class);
}
