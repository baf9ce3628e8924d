/*
 * Parcelable bundle of a job's JobType parameters plus its background and skip-checks flags.
 */
package com.weltaza.astro.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.util.ParcelUtils;

/**
 * A set of arguments used for all jobs: a {@link JobType} args instance that
 * encapsulates the args needed for the job, plus flags.
 */
public class JobArgs implements Parcelable {

    public final JobType params;
    public final boolean background;
    public final boolean skipChecks;

    /**
     * The two-argument form leaves skipChecks false.
     */
    public JobArgs(JobType params, boolean background) {
        this(params, background, false);
    }

    public JobArgs(JobType params, boolean background, boolean skipChecks) {
        this.params = params;
        this.background = background;
        this.skipChecks = skipChecks;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is params, background, skipChecks. readArgs must read back in exactly this
        // order, because a Parcel carries no field names.
        dest.writeParcelable(params, flags);
        ParcelUtils.writeBoolean(dest, background);
        ParcelUtils.writeBoolean(dest, skipChecks);
    }

    public static final Parcelable.Creator<JobArgs> CREATOR =
            new ParcelUtils.ParcelCreator<JobArgs>(JobArgs.class) {
                @Override
                protected JobArgs createFromParcel(Parcel source,
                                                   ClassLoader contextLoader) {
                    return readArgs(source, contextLoader);
                }

                protected JobArgs readArgs(Parcel in, ClassLoader contextLoader) {
                    // The given class loader lets readParcelable load the concrete JobType class.
                    final JobType p = in.readParcelable(contextLoader);
                    final boolean b = ParcelUtils.readBoolean(in);
                    final boolean s = ParcelUtils.readBoolean(in);
                    return new JobArgs(p, b, s);
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }
}
