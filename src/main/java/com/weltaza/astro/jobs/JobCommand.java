package com.weltaza.astro.jobs;

import android.os.Parcelable;

import com.weltaza.astro.util.ParcelUtils;

/**
 * When a {@link JobCommand} is dispatched to a job, the
 * {@link JobCommand} must be handled by the job.
 *
 */
public interface JobCommand extends Parcelable {

    /**
     * A command with no fields, built on ParcelableBase and its BaseCreator.
     */
    public static class BaseCommand extends ParcelUtils.ParcelableBase implements
            JobCommand {

        public static final Parcelable.Creator<BaseCommand> CREATOR =
                new BaseCreator<BaseCommand>(BaseCommand.class);
    }
}
