/*
 * Runs one job's background work and reports its lifecycle. The setters first supply the job id,
 * context, file system registry and JobManager. start then moves the job to RUNNING and runs a
 * WorkerTask on the shared pool. That task calls computeResult under the manager's wake lock and
 * ends in finish, or on failure in pause plus an error event. Events go to registered Messengers
 * and through JobBroadcastReceiver, and are dropped once the job is cancelled. Commands are looked
 * up by class in handlers; file system commands run in a CommandTask that calls start again when
 * done.
 */
package com.weltaza.astro.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;

import com.google.common.collect.Lists;
import com.weltaza.astro.filesystem.FileSystemRegistry;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppLog;
import unnamed.AstroAsyncTask;
import unnamed.FileSystemCommand;
import unnamed.ThreadPriority;
import unnamed.ParcelableException;

public abstract class BaseJob<Results extends JobResult> implements JobControl {

    /**
     * A SynchronousQueue holds no tasks, so each execute on threadPool either hands off to an idle
     * thread or starts a new one. With 5 core and 30 maximum threads, a sixth concurrent job gets
     * a new thread, and extra threads that stay idle for 10 seconds end. A 31st concurrent task
     * runs on the calling thread through CallerRunsPolicy.
     */
    private static final BlockingQueue<Runnable> workQueue =
            new SynchronousQueue<Runnable>();

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter is shared by every thread the pool makes, so names run "Job #1", "Job
            // #2", and so on, and are never reused.
            return new Thread(r,
                              "Job #" + threadCounter.getAndIncrement());
        }
    };

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(5, 30, 10, TimeUnit.SECONDS, workQueue,
                                   threadFactory,
                                   new ThreadPoolExecutor.CallerRunsPolicy());

    JobId jobId;

    public Context context;

    protected JobManager jobManager;

    protected FileSystemRegistry fileSystem;
    /**
     * Guarded by this object's monitor. start moves it from STARTING or PAUSED to RUNNING, pause
     * moves RUNNING to PAUSED, finish moves RUNNING to FINISHED, and cancel sets CANCELLED from
     * any state.
     */
    JobStatus state = JobStatus.STARTING;

    boolean background = false;

    /**
     * Replaced by each successful start and set back to null when runJob ends, so cancel after a
     * completed run does not touch a finished task.
     */
    WorkerTask worker = null;

    protected final Map<Class<? extends JobCommand>, CommandHandler<? extends JobCommand>>
            handlers = new HashMap<>();

    /**
     * Runs each file system command against fileSystem on a CommandTask off the caller's thread;
     * when that task posts its result, the job is started again.
     */
    protected final CommandHandler<FileSystemCommand> commandHandler =
            new CommandHandler() {
                @Override
                public void handleCommand(JobCommand command) {
                    runCommand((FileSystemCommand) command);
                }

                public void runCommand(FileSystemCommand command) {
                    new CommandTask<FileSystemCommand>() {

                        @Override
                        protected void handle(FileSystemCommand command) {
                            runCommand(command);
                        }

                        protected void runCommand(FileSystemCommand command) {
                            command.run(fileSystem);
                        }
                    }.execute(new FileSystemCommand[]{command});
                }
            };

    /**
     * Guarded by its own monitor rather than the job's, so adding or messaging listeners does not
     * wait on state changes.
     */
    final Collection<Messenger> messengers = Lists.newArrayList();

    {
        handlers.put(FileSystemCommand.class, commandHandler);
    }

    /**
     * Called on a pool thread by WorkerTask, and only while the job is RUNNING. Any exception
     * pauses the job and posts JOB_ERROR, unless the job was cancelled meanwhile.
     */
    protected abstract Results computeResult()
            throws PackageManager.NameNotFoundException, IOException,
            NoSuchAlgorithmException, ParcelableException;

    public abstract class ErrorTask<R extends JobResult> extends ContextJob<R> {

        protected ErrorTask(Context context) {
            super(context);
        }

        @Override
        protected boolean onError(Exception e) {
            Message message = JobEvent.JOB_ERROR.createMessage(getJobId(), e);
            sendToMessengers(message);
            return true;
        }
    }

    /**
     * Runs a single command in the background and then starts the job again.
     *
     */
    protected abstract class CommandTask<T extends JobCommand>
        extends AstroAsyncTask {

        /**
         * Only the first unit is handled. On failure the error is posted and cancel(false) cancels
         * this task, since the job's own cancel takes no argument.
         */
        protected final Void runWork(T... units) {

            try {
                handle(units[0]);
            } catch (Exception e) {
                postError(e);
                cancel(false);
            }

            return null;
        }

        protected abstract void handle(T command);

        @Override
        protected Object doInBackground(Object[] units) {
            return runWork((T[]) units);
        }

        protected final void restartJob(Void result) {
            // start succeeds only from STARTING or PAUSED; if the job is RUNNING, FINISHED or
            // CANCELLED, this restart does nothing.
            start();
        }

        @Override
        protected void onPostExecute(Object result) {
            restartJob((Void)result);
        }
    }

    private class WorkerTask extends AstroAsyncTask {

        protected Void runJob(Void... units) {
            AppLog.info(this, "doInBackground ");
            AppLog.debug(this, "Aquiring wake lock");
            // The wake lock keeps the work going while it runs and is released in finally, on
            // every path out.
            jobManager.wakeLock.acquire();
            try {
                // Keeps the InterruptedException handler below valid for the compiler
                if (false) {
                    throw (InterruptedException) null;
                }

                AppLog.info(this, "Getting state");
                if (getState().equals(JobStatus.RUNNING)) {
                    AppLog.info(this, "State is running");
                    Results result = computeResult();
                    // The manager is told the job is done before finish runs. finish is skipped if
                    // cancel came in while computeResult ran, so a cancelled job never reports
                    // JOB_FINISHED.
                    jobManager.onJobDone(jobId);
                    if (!isCancelled()) {
                        finish(result);
                    }
                } else {
                    AppLog.warn(this, "Can't run, state is ", getState());
                }

            } catch (InterruptedException e) {
                AppLog.info(this, "doInBackground Job was interrupted");
            } catch (Exception e) {
                AppLog.error(this, e);
                if (!isCancelled()) {
                    // pause comes first, so a listener reacting to the error finds the job PAUSED
                    // and can start it again.
                    pause();
                    postError(e);
                }
            } finally {
                AppLog.debug(this, "Releasing wake lock");
                jobManager.wakeLock.release();
            }

            // Reached on every path, including errors, so a later start gets a fresh worker.
            worker = null;

            return null;
        }

        WorkerTask(ThreadPriority mode) {
            super(mode);
        }

        @Override
        protected Object doInBackground(Object[] units) {
            return runJob((Void[]) units);
        }
    }

    @Override
    public final synchronized void setJobId(JobId id) {

        jobId = id;
    }

    public final synchronized JobStatus getState() {
        return state;
    }

    @Override
    public synchronized void setContext(Context ctx) {
        context = ctx;
    }

    @Override
    public void addMessenger(Messenger messenger) {
        synchronized (messengers) {
            messengers.add(messenger);
        }
    }

    @Override
    public synchronized void setFileSystem(FileSystemRegistry fs) {
        fileSystem = fs;
    }

    @Override
    public synchronized void setJobManager(JobManager jobMgr) {
        jobManager = jobMgr;
    }

    public void postMessage(JobEvent message) {
        postMessageData(message, null);
    }

    /**
     * Does nothing after cancellation; that is why cancel posts JOB_CANCELED before setting
     * CANCELLED. The broadcast is sent whether or not any messenger exists, and it is told whether
     * the list was empty.
     */
    public void postMessageData(JobEvent message, Object data) {
        if (isCancelled()) {
            return;
        }

        synchronized (messengers) {
            if (!messengers.isEmpty()) {
                Message m = message.createMessage(jobId, data);
                JobEvent.sendToAll(m, messengers);
            }

            AppLog.debug(this, "Broadcasting job message");
            JobBroadcastReceiver.sendJobMessage(context, message, jobId, data, messengers.isEmpty());
        }
    }

    /**
     * Unlike postMessageData, this does not check for cancellation and does not broadcast.
     */
    void sendToMessengers(Message m) {
        synchronized (messengers) {
            if (!messengers.isEmpty()) {
                JobEvent.sendToAll(m, messengers);
                AppLog.info(this, "Message sent");
            }
        }
    }

    public void postError(Exception e) {
        postMessageData(JobEvent.JOB_ERROR, e);
    }

    public void postProgress(String title, String subtitle,
        int progress, String detail, String note, int secondaryProgress,
        int iconResId) {
            JobDisplayInfo info =
                new JobDisplayInfo(title, subtitle, progress, detail, note,
                    secondaryProgress, iconResId);
            postMessageData(JobEvent.JOB_PROGRESS, info);
    }

    @Override
    public synchronized void setBackground(boolean b) {
        background = b;
    }

    private void createWorker() {
        final ThreadPriority mode =
                background ? DEFAULT_ALIAS : BACKGROUND_ALIAS;
        worker = new WorkerTask(mode);
    }

    @SuppressLint("FieldGetter")
    public final boolean isCancelled() {
        return getState().equals(JobStatus.CANCELLED);
    }

    @Override
    public synchronized boolean start() {
        AppLog.debug(this, "start state:", state);
        switch (state) {
            case STARTING:
            case PAUSED:
                AppLog.info(this, "Starting the job");
                createWorker();
                AppLog.info(this,
                            String.format(Locale.CANADA,
                                          "--- start(Number of items in thread pool %d)",
                                          threadPool.getActiveCount()));
                // RUNNING is set before the worker is queued, because with every pool thread busy
                // the caller-runs policy runs the worker here, on this thread, before execute
                // returns.
                state = JobStatus.RUNNING;
                worker.executeOnExecutor(threadPool, new Void[0]);
                postMessage(JobEvent.JOB_STARTED);
                return true;
            default:
                return false;
        }
    }

    synchronized void pause() {
        // A job that is CANCELLED, FINISHED or not yet started is left as it is.
        if (state.equals(JobStatus.RUNNING)) {
            state = JobStatus.PAUSED;
        }
    }

    @Override
    public synchronized boolean cancel() {
        AppLog.debug(this, "Canceling job");
        // Posted while the state is not yet CANCELLED, because postMessageData drops every event
        // after that.
        postMessage(JobEvent.JOB_CANCELED);
        state = JobStatus.CANCELLED;
        jobManager.onJobDone(jobId);
        try {
            // With no worker there is nothing to stop, so the result is true; an exception from
            // the task's cancel is logged and gives false.
            return worker != null? worker.cancel(true) : true;
        } catch (Exception e) {
            AppLog.debug(this, e);
            return false;
        }
    }

    protected synchronized void finish(Results result) {
        // Only a RUNNING job finishes, so a finish after pause or cancel sends nothing.
        if (state.equals(JobStatus.RUNNING)) {
            state = JobStatus.FINISHED;
            postMessageData(JobEvent.JOB_FINISHED, result);
        }
    }

    @Override
    public synchronized boolean handleCommand(JobCommand command) {
        // A cancelled job rejects every command and posts no error.
        if (isCancelled()) {
            AppLog.warn(this, "Won't handle command since job is canceled");
            return false;
        }
        // File system commands share the one entry under their interface.
        CommandHandler handler = handlers.get(command instanceof FileSystemCommand ? FileSystemCommand.class : command.getClass());
        AppLog.debug(this, "HANDLE COMMAND ", command.getClass(), " ", handler);
        try {
            if (handler != null) {
                handler.handleCommand(command);
            } else {
                // A command class with no handler becomes a posted JOB_ERROR carrying the command
                // and job id, and the method returns false.
                throw new UnhandledCommandException(command, jobId);
            }
            return true;
        } catch (UnhandledCommandException e) {
            postError(e);
        }
        return false;
    }
}
