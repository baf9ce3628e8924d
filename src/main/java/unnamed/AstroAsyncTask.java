/*
 * Runs doInBackground on a pooled worker thread and sends its result to the main looper, where
 * onPostExecute, or onCancelled when the task was cancelled, runs. Each task wraps a Callable
 * worker in a FutureTask: the worker posts the result itself, and the future's done() posts only
 * when the worker never started. A static handler turns posted messages into finish() calls, and
 * the status moves from PENDING to RUNNING to FINISHED, so a task can be executed only once.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.weltaza.astro.ASTRO;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AstroAsyncTask enables proper and easy use of the UI thread.
 */
public abstract class AstroAsyncTask<Params, Progress, Result> {

    /**
     * Threads are named "AstroAsyncTask #1", "#2" and so on; the counter is shared by all tasks.
     */
    private static final ThreadFactory sThreadFactory =
            new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "AstroAsyncTask #" + threadNumber.getAndIncrement());
                }
            };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link Executor} that can be used to execute tasks that should be used for I/O cases.
     */
    public static final Executor THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(
                    5, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * Created when the class loads, so the ASTRO application instance must exist before any task
     * class is first used.
     */
    private static final InternalHandler sHandler = new AstroAsyncTask.InternalHandler();

    /**
     * A default base policy constant.
     */
    public static final ThreadPriority defaultPolicy = ThreadPriority.BACKGROUND;

    /**
     * The executor used by execute(); it is volatile so a replacement is seen by every thread.
     */
    private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;

    private final WorkerRunnable<Params, Result> worker;
    private final FutureTask<Result> future;

    private volatile Status status = AstroAsyncTask.Status.PENDING;

    /**
     * Set by the worker as soon as it starts. done() checks it so that a result is never posted
     * twice.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    public AstroAsyncTask() {
        this(defaultPolicy);
    }

    /**
     * The priority policy is applied on the worker thread each time the worker runs, before
     * doInBackground.
     */
    public AstroAsyncTask(final ThreadPriority policy) {
        worker =
                new WorkerRunnable<Params, Result>() {
                    public Result call() {
                        taskInvoked.set(true);

                        policy.apply();

                        // postResult sends the result to the main thread and also returns it, so
                        // the future holds the same value.
                        return postResult(AstroAsyncTask.this.doInBackground(params));
                    }
                };

        future =
                new FutureTask<Result>(worker) {
                    @SuppressWarnings("unchecked")
                    @Override
                    protected void done() {
                        try {
                            Result result = (Result) get();

                            // After a normal run the worker has already posted, so this call posts
                            // nothing.
                            postResultIfNotInvoked(result);
                        } catch (InterruptedException e) {
                            AppLog.debug(AstroAsyncTask.this, e);
                        } catch (ExecutionException e) {
                            throw new AppRuntimeException(
                                    "An error occured while executing doInBackground()", e.getCause());
                        } catch (CancellationException e) {
                            // The task was cancelled before the worker started: null is posted,
                            // and finish() then calls onCancelled(null).
                            postResultIfNotInvoked(null);
                        } catch (Throwable t) {
                            throw new AppRuntimeException(
                                    "An error occured while executing doInBackground()", t);
                        }
                    }
                };
    }

    void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    /**
     * Wraps this task and the result in a message for the main-looper handler, which calls finish
     * with data[0].
     */
    Result postResult(Result result) {
        sHandler.obtainMessage(InternalHandler.MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(this, result))
                .sendToTarget();
        return result;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final AstroAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final AstroAsyncTask<Params, Progress, Result> executeOnExecutor(
            Executor exec, Params... params) {
        // A second call throws, whether the task is still running or already finished.
        if (status != AstroAsyncTask.Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed "
                                    + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = AstroAsyncTask.Status.RUNNING;

        // Runs on the calling thread before the work is submitted. params is then set on the
        // worker before the executor receives the future.
        onPreExecute();

        worker.params = params;
        exec.execute(future);

        return this;
    }

    /**
     * Runs on the main thread. A task cancelled after the worker started still gets its result
     * here through onCancelled(result). FINISHED is set only after the callback returns.
     */
    void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = AstroAsyncTask.Status.FINISHED;
    }

    //----------------------------------------------------
    // Classes
    //----------------------------------------------------

    private static class InternalHandler extends Handler {
        public static final int MESSAGE_POST_RESULT = 0x1;
        public static final int MESSAGE_POST_PROGRESS = 0x2;

        InternalHandler() {
            super(ASTRO.getInstance().getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AstroAsyncTask.AsyncTaskResult result = (AstroAsyncTask.AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                default:
                    break;
            }
        }
    }

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link AstroAsyncTask#onPostExecute(Object)} has finished.
         */
        FINISHED,
    }

    private static class AsyncTaskResult<Data> {
        final AstroAsyncTask<?, ?, ?> task;
        /**
         * A varargs array; a posted result always has exactly one element.
         */
        final Data[] data;

        AsyncTaskResult(AstroAsyncTask<?, ?, ?> task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private abstract static class WorkerRunnable<Params, Result>
            implements Callable<Result> {
        Params[] params;
    }
}
