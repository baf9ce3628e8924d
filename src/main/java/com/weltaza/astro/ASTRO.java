/*
 * Holds process-wide state that the rest of the app reaches through the static instance.
 * attachBaseContext sets the instance and starts two handler threads before anything else runs.
 * onCreate then registers modules and jobs, loads view preferences and starts the SDK. Activities
 * report onStart and onStop here, so getCurrentActivity can name the one in front. The database
 * helper is created lazily, and job error listeners are kept in a concurrent map keyed by
 * exception class.
 */
package com.weltaza.astro;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.google.common.base.Optional;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.preference.PreferenceStore;
import com.weltaza.astro.preference.ViewPrefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppLog;
import unnamed.AstroDatabaseHelper;
import unnamed.BaseAppCompatActivity;
import unnamed.ReadyCallback;
import unnamed.TweetyBird;
import unnamed.VersionCheckNotifier;

/**
 * The application: holds the shared handler, threads, database helper and job error listeners,
 * and tracks the activity in the foreground.
 */
public class ASTRO extends Application {

    /**
     * 1 is the Play Store build; RateAppPromptJob only prompts for it.
     */
    private static final int DISTRIBUTION = 1;

    /**
     * Set in attachBaseContext and never cleared; getAppContext throws NullPointerException if
     * called before that.
     */
    private static ASTRO instance;

    /**
     * Bound to the main looper, so post() runs work on the UI thread whichever thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Index writes and other low-priority work (FileIndexer). */
    private final HandlerThread backgroundThread = new HandlerThread("AstroBackground", Process.THREAD_PRIORITY_BACKGROUND);
    /** Media store updates (MediaStoreHandler). */
    private final HandlerThread workerThread = new HandlerThread("AstroWorker");

    /** Listeners by the exact exception class they handle. */
    private final Map<Class<?>, JobErrorListener<?>> jobErrorListeners = new ConcurrentHashMap<>();

    /**
     * Created on the first getDatabaseHelper call and reused after that; guarded by the instance
     * lock.
     */
    private AstroDatabaseHelper databaseHelper;

    /**
     * Guarded by the instance lock and written only by activityStarted and activityStopped.
     */
    private BaseAppCompatActivity currentActivity;

    public static ASTRO getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static int getDistribution() {
        return DISTRIBUTION;
    }

    /**
     * The instance is set here, before content providers and onCreate run, so static
     * initialisers that call getInstance() find a context with its base attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        // Both threads are started once, here, so their loopers exist before any caller asks for
        // them; a HandlerThread cannot be started twice.
        backgroundThread.start();
        workerThread.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info(this, "onCreate");
        // Modules and jobs are registered before TweetyBird.init and before any activity can
        // start.
        AppConfig.registerModules();
        AppConfig.registerJobs();
        // loads the view preferences (and runs their version upgrade) before any screen writes them
        ViewPrefs.getInstance();
        TweetyBird.init(this);
        // the app-version check runs once the SDK can hand out the guid
        TweetyBird.addReadyCallback(new ReadyCallback() {
            @Override
            public void onReady() {
                VersionCheckNotifier.show(ASTRO.this, TweetyBird.getGuid(ASTRO.this));
            }
        });
    }

    public Handler getHandler() {
        return handler;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public HandlerThread getBackgroundThread() {
        return backgroundThread;
    }

    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    public PreferenceStore getPreferenceStore(String name, int mode) {
        // Each call wraps the named SharedPreferences in a new PreferenceStore.
        return new PreferenceStore(getSharedPreferences(name, mode));
    }

    public synchronized AstroDatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new AstroDatabaseHelper(this);
        }
        return databaseHelper;
    }

    /**
     * A later listener for the same exception type replaces the earlier one.
     */
    public void registerJob(JobErrorListener<?> listener) {
        // Lookup is by exact class, so a listener for IOException does not receive a
        // FileNotFoundException.
        jobErrorListeners.put(listener.getExceptionType(), listener);
    }

    /**
     * @return the listener registered for exactly this class, or null
     */
    public JobErrorListener getJobErrorHandler(Class<?> exceptionType) {
        return jobErrorListeners.get(exceptionType);
    }

    /**
     * Called from BaseAppCompatActivity.onStart; the last started activity is the current one.
     */
    public synchronized void activityStarted(BaseAppCompatActivity activity) {
        currentActivity = activity;
    }

    /**
     * Called from BaseAppCompatActivity.onStop.
     */
    public synchronized void activityStopped(BaseAppCompatActivity activity) {
        // The identity check matters when switching screens. The new activity's onStart runs
        // before the old one's onStop, so clearing without it would drop the new activity.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public synchronized Optional<BaseAppCompatActivity> getCurrentActivity() {
        // Absent when no started activity remains, for example while the app is in the background.
        return Optional.fromNullable(currentActivity);
    }
}
