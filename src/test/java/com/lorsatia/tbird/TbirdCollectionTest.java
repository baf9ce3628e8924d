package com.lorsatia.tbird;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.lorsatia.tbird.sdk.job.TweetyBirdJobService;
import com.lorsatia.tbird.sdk.provider.TweetyBirdContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import servers.TbirdServer;
import unnamed.DataConsentState;
import unnamed.Engine;
import unnamed.PersistentStoreManager;
import unnamed.TweetyBird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The usage-data SDK on its own (the plain Application): provider, consent, collection job and
 * check-in to the replacement reporting server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TbirdCollectionTest.ShadowTetheringManager.class)
public class TbirdCollectionTest {
    /**
     * Robolectric has no tethering service: its TetheringManager waits for one forever.
     */
    @org.robolectric.annotation.Implements(value = android.net.TetheringManager.class, isInAndroidSdk = false)
    public static class ShadowTetheringManager {
        @org.robolectric.annotation.Implementation
        protected String[] getTetherableUsbRegexs() {
            return new String[0];
        }

        @org.robolectric.annotation.Implementation
        protected String[] getTetherableWifiRegexs() {
            return new String[0];
        }

        @org.robolectric.annotation.Implementation
        protected String[] getTetherableBluetoothRegexs() {
            return new String[0];
        }
    }

    private TbirdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new TbirdServer(new File("target/tbird-server"));
        server.start();
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TweetyBirdContentProvider.class, "com.weltaza.beta_astro.tb.provider");
        waitFor(() -> PersistentStoreManager.getInstance().getSetting("engine_config", null) != null);
        TweetyBird.init(context);
        java.util.concurrent.atomic.AtomicBoolean ready = new java.util.concurrent.atomic.AtomicBoolean();
        TweetyBird.addReadyCallback(() -> ready.set(true));
        waitFor(ready::get);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withConsentACollectionRunChecksIn() throws Exception {
        DataConsentState granted = new DataConsentState();
        granted.setConsentNeeded(false);
        granted.setAppConsentStatus(2);
        granted.setIntelligenceConsentStatus(2);
        TweetyBird.updateConsent(context, granted, null);
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertTrue("collection job scheduled: " + jobs, hasJob(jobs, TweetyBirdJobService.class));

        TweetyBirdJobService service = Robolectric.buildService(TweetyBirdJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        // the run ends with the job finished and the engine stopped
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertFalse(Engine.getInstance3().isEnabled());
        assertTrue(PersistentStoreManager.getInstance().getLongSetting("engine_start_time", 0L) > 0);
    }

    @Test
    public void withoutConsentNothingIsScheduled() throws Exception {
        DataConsentState refused = new DataConsentState();
        refused.setConsentNeeded(false);
        refused.setAppConsentStatus(1);
        refused.setIntelligenceConsentStatus(1);
        TweetyBird.updateConsent(context, refused, null);
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertFalse(hasJob(scheduler.getAllPendingJobs(), TweetyBirdJobService.class));
        assertEquals(0, server.getReports().size());
    }

    private static boolean hasJob(List<JobInfo> jobs, Class<?> service) {
        for (JobInfo job : jobs) {
            if (job.getService().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
