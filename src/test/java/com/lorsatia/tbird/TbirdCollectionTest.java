/*
 * Robolectric tests that answer the app's first-start consent screen and check what the usage-data
 * SDK then does. Granting the intelligence consent leaves a pending job for TweetyBirdJobService,
 * and running that job sends exactly one check-in report to a local TbirdServer. Denying schedules
 * nothing and sends nothing. Importing a dumped database restores the consent that was stored when
 * the dump was made. setUp starts the server, gives the emulated device a ready SIM and waits for
 * the SDK. tearDown stops the server. Each test calls answerConsent first.
 */
package com.lorsatia.tbird;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lorsatia.tbird.sdk.job.TweetyBirdJobService;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.activities.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import servers.TbirdServer;
import unnamed.TweetyBird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The usage-data SDK as the app starts it (ASTRO.onCreate calls TweetyBird.init): the consent given
 * on the first start's consent screen schedules the collection job, whose run checks in with the
 * replacement reporting server; without consent nothing is scheduled or sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TbirdCollectionTest.ShadowTetheringManager.class)
public class TbirdCollectionTest {
    /**
     * Robolectric has no tethering service: its TetheringManager waits for one forever.
     */
    @org.robolectric.annotation.Implements(value = android.net.TetheringManager.class, isInAndroidSdk = false)
    public static class ShadowTetheringManager {
        /**
         * Empty arrays report no tetherable USB, Wi-Fi or Bluetooth interfaces, so callers get an
         * immediate answer.
         */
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TbirdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new TbirdServer(folder.newFolder("tbird"));
        server.start();
        context = RuntimeEnvironment.getApplication();
        // a device with a SIM: the network monitor records it as a new subscriber (a check-in)
        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator("310260");
        telephony.setSubscriberId("310260000000001");
        // A lambda may capture only an effectively final local, so the flag is a mutable holder
        // set from the ready callback.
        AtomicBoolean ready = new AtomicBoolean();
        TweetyBird.addReadyCallback(() -> ready.set(true));
        // the provider of this start has its consent state (the ready flag may stay from an earlier start)
        assertTrue("SDK ready", AppTests.idleUntil(() -> ready.get() && TweetyBird.getLocalConsent(context) != null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withConsentACollectionRunChecksIn() throws Exception {
        answerConsent(true);
        assertTrue("collection job scheduled", collectionJobScheduled());

        TweetyBirdJobService service = Robolectric.buildService(TweetyBirdJobService.class).create().get();
        // The job is started with null parameters. Under the JobService contract, true means work
        // continues after onStartJob returns, so the test then waits for the shadow to record
        // jobFinished.
        assertTrue(service.onStartJob(null));
        assertTrue("job finished", AppTests.idleUntil(() -> shadowOf(service).getIsJobFinished()));
        // Exactly one report: a second would mean the run sent more than the single check-in.
        assertEquals(1, server.getReports().size());
        String report = server.getReports().get(0).body;
        // The report must name the same GUID that the SDK gives for this context.
        assertTrue(report, report.contains("guid=\"" + TweetyBird.getGuid(context) + "\""));
        assertTrue(report, report.contains("<table table=\"checkin\"><c ") && report.contains("sim_mcc=\"310\""));
    }

    @Test
    public void withoutConsentNothingIsCollected() throws Exception {
        answerConsent(false);
        assertFalse(collectionJobScheduled());
        assertEquals(0, server.getReports().size());
    }

    @Test
    public void anImportedBackupReplacesTheStore() throws Exception {
        answerConsent(false);
        // The denied consent is kept in its string form, so later states are compared by toString.
        String denied = TweetyBird.getLocalConsent(context).toString();
        Uri provider = Uri.parse("content://" + context.getPackageName() + ".tb.provider");
        // the backup that the import reads
        context.getContentResolver().query(Uri.withAppendedPath(provider, "dump_database"), null, "massive.db", null, null);
        answerConsent(true);
        // The new answer must change the stored consent; otherwise the import check below could
        // pass without restoring anything.
        assertFalse(denied.equals(TweetyBird.getLocalConsent(context).toString()));

        context.getContentResolver().query(Uri.withAppendedPath(provider, "import_database"), null, null, null, null);
        // After the import, the consent string matches the one captured before the dump.
        assertEquals(denied, TweetyBird.getLocalConsent(context).toString());
    }

    /** The launcher's first start opens the consent screen: the intelligence panel, then the terms. */
    private void answerConsent(boolean allowIntelligence) throws Exception {
        // setup() runs the launcher through create, start and resume. On a first start, it starts
        // the consent activity, and getNextStartedActivity takes that intent.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The activity class is read from the started intent by name and built with that intent,
        // as the system would start it.
        Activity consent = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The intelligence choice comes first and the terms button second; idling between them
        // lets the screen move on to the terms.
        consent.findViewById(allowIntelligence ? R.id.btn_intel_allow : R.id.btn_intel_deny).performClick();
        AppTests.idle();
        consent.findViewById(R.id.btn_app_allow).performClick();
        assertTrue(AppTests.idleUntil(consent::isFinishing));
        AppTests.idle();
    }

    private boolean collectionJobScheduled() {
        // Returns true if any pending job targets TweetyBirdJobService; with no pending jobs, it
        // returns false.
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        for (JobInfo job : jobs) {
            if (job.getService().getClassName().equals(TweetyBirdJobService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
