package com.weltaza.astro.jobs;

import android.content.Context;
import android.os.Messenger;

import com.weltaza.astro.filesystem.FileSystemRegistry;

import unnamed.ThreadPriority;

/**
 * Defines the contract for a job.
 */
public interface JobControl {
    /**
     * Sets the arguments that this job needs to deal with.
     *
     * @param args The arguments for this job
     * @throws JobException
     */
    void setArgs(JobArgs args) throws JobException;

    /**
     * Starts the job in the background
     *
     */
    boolean start();

    /**
     * Cancels this job.
     */
    boolean cancel();

    /**
     * Sets the {@link JobId} for this job
     *
     * @param jobId The JobId for this job.
     */
    void setJobId(JobId jobId);

    /**
     * Sets the {@link Context} for this job.
     *
     * @param ctx The {@link Context} for this job
     */
    void setContext(Context ctx);

    /**
     * Sets the {@link FileSystemRegistry} for this job.
     *
     * @param fileSystem The {@link FileSystemRegistry} to use.
     */
    void setFileSystem(FileSystemRegistry fileSystem);

    /**
     * Sets the {@link JobManager} to handle this job.
     *
     * @param jobManager The jobManager that will handle this job.
     */
    void setJobManager(JobManager jobManager);

    /**
     * Listens for job status messages
     */
    void addMessenger(Messenger messenger);

    /**
     * Will run this job's command.
     *
     * @param command The {@link JobCommand} to run
     * @return True if handled
     */
    boolean handleCommand(JobCommand command);

    /**
     * Controls which {@link ThreadPriority} the main worker runs with.
     *
     * @param background
     */
    void setBackground(boolean background);

    /**
     * JobArgs.background set to true makes BaseJob pick DEFAULT, and false picks BACKGROUND.
     */
    ThreadPriority BACKGROUND_ALIAS = ThreadPriority.BACKGROUND;

    ThreadPriority DEFAULT_ALIAS = ThreadPriority.DEFAULT;

}
