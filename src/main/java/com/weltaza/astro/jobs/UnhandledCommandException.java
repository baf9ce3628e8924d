/*
 * Error raised when a job has no handler for a command. It holds the command and the job id and
 * can be sent in a Parcel.
 */
package com.weltaza.astro.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

import unnamed.ParcelableException;

/**
 * Thrown when there is no handler for a specific {@link JobCommand}.
 */
public class UnhandledCommandException extends ParcelableException {

    public final JobCommand command;

    public final JobId jobId;

    public UnhandledCommandException(JobCommand command, JobId jobId) {
        super();

        // Both values are required; a null command or job id throws NullPointerException here.
        this.command = Preconditions.checkNotNull(command);
        this.jobId = Preconditions.checkNotNull(jobId);
    }

    @Override
    protected void writeFields(Parcel dest, int flags) {
        dest.writeParcelable(command, flags);
        // The JobId is written bare after the command, so readCommand reads the command first and
        // then the id through JobId.CREATOR, never through readParcelable.
        jobId.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<UnhandledCommandException> CREATOR =
            new ParcelableExceptionCreator<UnhandledCommandException>(
                    UnhandledCommandException.class) {

                @Override
                protected UnhandledCommandException readException(Parcel source,
                        ClassLoader contextLoader) {
                    return readCommand(source, contextLoader);
                }

                protected UnhandledCommandException readCommand(Parcel in,
                        ClassLoader contextLoader) {
                    JobCommand c = in.readParcelable(contextLoader);
                    JobId j = JobId.CREATOR.createFromParcel(in);
                    return new UnhandledCommandException(c, j);
                }
            };
}
