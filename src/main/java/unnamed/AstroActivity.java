/*
 * Abstract base activity that hosts content fragments in the R.id.content container and connects
 * three receivers to the activity lifecycle. The job-error listener, the Firebase push receiver
 * and the optional USB receiver are registered in onResume and released in onPause, so they only
 * act while the activity is in the foreground. onResume also sends the user to the launcher when
 * the EULA is not accepted, and reopens the usage-access gate when the remote "uap_gate_status"
 * value is "hard"; onActivityResult handles that gate's answer. Navigation calls such as
 * addFragment, replaceFragment and replaceFragmentWith build a bit-flag set and end in
 * commitFragmentTransaction, which checks the top fragment through getTopFragment. stateSaved is
 * set in onSaveInstanceState and cleared in onCreate, onStart and onResume.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.activities.GatedUsageAccessPermissionActivity;
import com.weltaza.astro.gui.activities.LauncherActivity;
import com.weltaza.astro.gui.drawer.NavigationDrawer;
import com.weltaza.astro.gui.filepanel.FilePanelController;
import com.weltaza.astro.gui.filepanel.PanelFragment;
import com.weltaza.astro.jobs.JobEvent;
import com.weltaza.astro.jobs.JobBroadcastReceiver;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.receiver.FcmBaseReceiver;
import com.weltaza.astro.tools.app_manager.AppManagerFragment;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.EulaStatus;
import com.weltaza.astro.util.SupportSdk;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public abstract class AstroActivity extends BaseAppCompatActivity implements ResultListener, ReceiverContext {
    /**
     * Created with the activity, but it only receives job errors between onResume and onPause.
     */
    private final JobErrorListener jobErrorListener = new JobErrorListener();
    /**
     * Stays null unless a subclass calls registerUsbReceiver; the register and unregister helpers
     * skip it while it is null. It is first registered on the onResume that follows that call.
     */
    private UsbOtgReceiver usbReceiver;
    /**
     * Read through isStateSaved; it is true only between onSaveInstanceState and the next
     * onCreate, onStart or onResume.
     */
    private boolean stateSaved = false;
    /**
     * Kept so that onResult can forward this intent's action and extras to MainActivity2 after the
     * user accepts the USB dialog.
     */
    private Intent lastUsbIntent;
    private FirebasePushReceiver firebaseReceiver;
    /**
     * Under hard gating, the first cancel sets this and shows a toast; the next cancel clears it
     * and finishes the activity.
     */
    private boolean exitPending;

    Intent currentIntent;

    private Menu optionsMenu;

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.verbose(this, "onCreate");
        super.onCreate(savedInstanceState);
        stateSaved = false;
        firebaseReceiver = new FirebasePushReceiver();

        initSupportSdk();
    }

    /**
     * Only builds the receiver; it is not registered until onResume. popFilePanel decides whether
     * a disconnect may pop a USB file panel or dismiss a dialog.
     */
    protected void registerUsbReceiver(final boolean popFilePanel) {
        usbReceiver =
                new UsbOtgReceiver() {
                    @Override
                    protected void onReceiveIntent(ReceiverContext context, final Intent intent) {

                        AppLog.info(
                                "AstroActivity",
                                String.format(
                                        Locale.CANADA, "<-> onReceive(Intent action: %s)", intent.getAction()));
                        lastUsbIntent = intent;
                        // When the extra is missing the event counts as a connection. For example,
                        // an intent without "usb.connected" opens the dialog.
                        boolean isConnected = intent.getBooleanExtra("usb.connected", true);
                        if (isConnected) {
                            // Don't show the dialog again if it is already open
                            Fragment prev = getSupportFragmentManager().findFragmentByTag("NewUSBDevice");
                            // The tag "NewUSBDevice" is used both to find an open dialog and as
                            // the key that onResult switches on.
                            if (prev == null) {
                                NewUsbDialog dialog = NewUsbDialog.newInstance(intent.getExtras());
                                dialog.setResultListener(AstroActivity.this);
                                dialog.show(getSupportFragmentManager(), "NewUSBDevice");
                            }
                        } else if (popFilePanel) {
                            // get the top fragment
                            Fragment topFragment = getTopFragment();
                            // if it's a file panel showing a USB location, then pop it
                            if (topFragment instanceof PanelFragment) {
                                LocationConstants panelLocation=((PanelFragment) topFragment).getLocation();
                                // Only a panel whose location has the USB category is popped;
                                // panels for other locations stay where they are.
                                if(panelLocation!=null && panelLocation.hasCategory(LocationConstants.ShortcutType.USB_LOCATION)) {
                                    // Pops the top back-stack entry synchronously, so the USB
                                    // panel is gone before this callback returns.
                                    getSupportFragmentManager().popBackStackImmediate();
                                }
                            } else if (topFragment instanceof AstroDialogFragment) {
                                ((AstroDialogFragment) topFragment).dismiss();
                            }
                        }
                    }
                };
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the usage access permission request
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // Access is checked again instead of trusting RESULT_OK. The analytics event and
                // the "UAPEnabled" user property are recorded only when the app really holds
                // usage-stats access.
                if (!AppOpsUtil.lacksUsageStatsAccess(this)) {
                    MobilePlatformsManager.getInstance()
                            .logEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP_GRANTED);
                    MobilePlatformsManager.getInstance()
                            .setUserProperty(
                                    MobilePlatformsManager.PlatformType.Firebase, "UAPEnabled", String.valueOf(true));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user cancelled the request; under hard gating a second cancel exits
                if (MobilePlatformsManager.getInstance()
                        .getString(
                                MobilePlatformsManager.PlatformType.Firebase,
                                "uap_gate_status",
                                "soft")
                        .equalsIgnoreCase("hard")) {
                    if (exitPending) {
                        exitPending = false;
                        finish();
                    } else {
                        exitPending = true;
                        Toast.makeText(
                                ASTRO.getInstance(),
                                getString(R.string.press_back_to_exit),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            //noinspection SimplifiableIfStatement
            if (data == null || !data.getBooleanExtra("extra.to.app.manager", false)) {
                return;
            }
            // The result asked to go on to the app manager
            NavigationDrawer.navigateTo(this, new AppManagerFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;

        // Go back to the launcher unless the launch state is 2
        if (EulaStatus.getEulaStatus(this) != EulaStatus.EULA_STATUS_ACCEPTED) {
            startActivity(new Intent(this, LauncherActivity.class));
            // finish() only asks for the activity to end. The rest of onResume still runs, so the
            // receivers below are registered and are later released in onPause.
            finish();
        }

        // Under hard gating the usage access permission screen is shown again on every resume
        if (AstroUtils.canRequestUsageAccess(this)
                && MobilePlatformsManager.getInstance()
                .getString(
                        MobilePlatformsManager.PlatformType.Firebase,
                        "uap_gate_status",
                        "soft")
                .equalsIgnoreCase("hard")) {
            Intent uapIntent = new Intent(this, GatedUsageAccessPermissionActivity.class);
            uapIntent.putExtra(
                    "extra.uap.gate.status",
                    "hard");
            // Request code 10 is the one that onActivityResult checks for this gate's answer.
            startActivityForResult(uapIntent, 10);
            // Passing 0 for both animations shows the gate screen without a transition.
            overridePendingTransition(0, 0);
        }

        // These three registrations pair one-to-one with the unregister calls in onPause.
        jobErrorListener.register();
        firebaseReceiver.register(this);
        registerUsbListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jobErrorListener.unregister();
        firebaseReceiver.unregister(this);
        unregisterUsbListener();
    }

    /**
     * Finds a handler through the application by the exception's exact class. When none is found,
     * the exception is wrapped in WrappedException and looked up again, so a handler registered
     * for the wrapper type can take any unhandled error.
     */
    protected <T extends Exception> void handleJobException(JobId jobId, T exception) {
        AppLog.error(this, exception, "HANDLE DEAD EVENT");

        com.weltaza.astro.jobs.JobErrorListener listener = ASTRO.getInstance().getJobErrorHandler(exception.getClass());

        if (listener != null) {
            listener.onError(jobId, exception, this);
        } else {
            // no handler for this type, so wrap it and try again
            handleJobException(jobId, new WrappedException(exception));
        }
    }

    /**
     * @return Returns the current intent.
     */
    public Intent getCurrentIntent() {
        return currentIntent;
    }

    /**
     * @param currentIntent The intent to set
     */
    public void setCurrentIntent(Intent currentIntent) {
        this.currentIntent = currentIntent;
    }

    /**
     * Same as replaceFragment(fragment, true): the new fragment is pushed onto the back stack.
     */
    public void addFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragmentWith(
                fragment,
                addToBackStack,
                false);
    }

    /**
     * Turns the booleans into flag bits. For example, addToBackStack true and
     * replacePoppedFragment true give 2 | 1 = 3. Bit 4 is never set on this path, so a fragment
     * whose title is already on top is skipped.
     */
    public void replaceFragmentWith(
            Fragment fragment, boolean addToBackStack, boolean replacePoppedFragment) {

        int flags = 0;

        if (addToBackStack) {
            flags |= 2;
        }

        if (replacePoppedFragment) {
            flags |= 1;
        }

        commitFragment(fragment, flags);
    }

    /**
     * A TitleProvider's title becomes both the fragment tag and the back-stack name. Any other
     * fragment gets a null tag, which turns off the same-top check in commitFragmentTransaction.
     */
    public void commitFragment(Fragment fragment, int flags) {
        String tag = null;

        if (fragment instanceof TitleProvider) {
            tag = ((TitleProvider) fragment).getTitle();
        }
        commitFragmentTransaction(fragment, tag, tag, flags);
    }

    /**
     * Same flag building as replaceFragmentWith, but the caller chooses the fragment tag and the
     * back-stack name separately.
     */
    public void replaceFragmentTagged(
            Fragment fragment,
            boolean addToBackStack,
            String fragmentTag,
            String backStackTag,
            boolean replacePoppedFragment) {

        int flags = 0;

        if (addToBackStack) {
            flags |= 2;
        }

        if (replacePoppedFragment) {
            flags |= 1;
        }

        commitFragmentTransaction(fragment, fragmentTag, backStackTag, flags);
    }

    /**
     * Flags: 1 pops the back stack to backStackTag first, 2 adds the transaction to the back stack,
     * 4 replaces the fragment even when the same tag is already on top.
     */
    public void commitFragmentTransaction(
            Fragment fragment, String fragmentTag, String backStackTag, int flags) {
        boolean alreadyPopped = false;
        // The duplicate check needs a tag; an untagged fragment always replaces the current
        // content.
        if (fragmentTag != null) {
            // query the top fragment
            Fragment topFragment = getTopFragment();
            if (topFragment != null && topFragment instanceof TitleProvider) {
                // check to see if we should force loading the new fragment, otherwise let's avoid
                // pushing the same tab
                boolean shouldPopOffTab = ((flags & 4) != 0);
                // Example: the top title is "Photos" and the new tag is "Photos". With flags 2 the
                // method returns and nothing changes; with flags 6 the stack is popped through
                // "Photos" and the new fragment replaces it.
                if (fragmentTag.equals(((TitleProvider) topFragment).getTitle())) {
                    if (!shouldPopOffTab) {
                        AppLog.debug(
                                this, "Fragment tag:", fragmentTag, " already at top of stack.  Skipping replace Fragment");
                        // fragment already at top, don't replace
                        return;
                    } else {
                        // pop the back stack up to and including backStackTag
                        getSupportFragmentManager().popBackStackImmediate(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        alreadyPopped = true;
                    }
                }
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // alreadyPopped stops a second pop when bit 4 has already popped through backStackTag.
        if (((flags & 1) != 0) && !alreadyPopped) {
            getSupportFragmentManager().popBackStackImmediate(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        ft.setCustomAnimations(
                R.anim.file_panel_enter,
                R.anim.file_panel_exit,
                R.anim.file_panel_pop_in,
                R.anim.file_panel_pop_out);
        // The fragment tag given here is what findFragmentByTag and the top-of-stack title check
        // rely on.
        ft.replace(R.id.content, fragment, fragmentTag);

        if ((flags & 2) != 0) {
            ft.addToBackStack(backStackTag);
        }

        // Allowing state loss lets navigation run after onSaveInstanceState without an exception,
        // but the change may not survive if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns the last non-null fragment known to the support fragment manager, or null.
     */
    public Fragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return null;
        }
        Fragment prevFragment = null;

        // walk back from the end of the list to the last non-null entry
        int index = fragments.size() - 1;
        // Example: for the list [A, B, null], index 2 yields null and index 1 yields B, so B is
        // returned. An empty list or one with only nulls gives null.
        while (prevFragment == null && index >= 0) {
            prevFragment = fragments.get(index);
            index--;
        }
        return prevFragment;
    }

    /**
     * Returns the fragment in R.id.content only when it is a SelectionFragment. A fragment-manager
     * exception or a fragment of another type is logged and gives null.
     */
    public SelectionFragment getCurrentContentFragment() {

        AppLog.info(FilePanelController.class, "getCurrentContentFragment");

        final Fragment fragment;

        try {
            fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        } catch (IllegalStateException e) {
            AppLog.warn(FilePanelController.class, e);
            return null;
        } catch (NullPointerException e) {
            AppLog.error(FilePanelController.class, e);
            return null;
        }

        if (fragment instanceof SelectionFragment) {
            return (SelectionFragment) fragment;
        }
        AppLog.error(this, "FRAGMENT IS NOT AN INSTANCE OF AstroFragment");
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Null until the first onCreateOptionsMenu call; getOptionsMenu returns this same
        // reference afterwards.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    public Menu getOptionsMenu() {
        return optionsMenu;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    /**
     * Initializes the support SDK when a support URL is set.
     */
    protected void initSupportSdk() {
        if (!"https://helpdesk.example".isEmpty()) {
            SupportSdk.init(getBaseContext());
        }
    }

    public void setupToolbar(int titleId, boolean homeAsUpEnabled) {
        // The layout must contain R.id.main_toolbar. A titleId of 0 leaves the toolbar's current
        // title unchanged.
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        if (titleId != 0) {
            toolbar.setTitle(titleId);
        }

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
        }
    }

    public void setActionBarTitleRes(int titleRes) {
        setActionBarTitle(getString(titleRes));
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Listens only for JOB_ERROR job events and sends each one to handleJobException.
     */
    final class JobErrorListener
            extends JobBroadcastReceiver {

        public void register() {
            registerFilter(
                    AstroActivity.this, null, EnumSet.of(JobEvent.JOB_ERROR), true);
        }

        public void unregister() {
            unregister(AstroActivity.this);
        }

        @Override
        protected void onJobMessage(
                ReceiverContext context,
                JobEvent eventType,
                JobId jobId,
                Object result) {
            // The event result is cast to Exception, so a result of any other type throws
            // ClassCastException here.
            handleJobException(jobId, (Exception) result);
        }
    }

    private void registerUsbListener() {
        if (usbReceiver != null) {
            usbReceiver.register(this);
        }
    }

    private void unregisterUsbListener() {
        if (usbReceiver != null) {
            usbReceiver.unregister(this);
        }
    }

    @Override
    public void onResult(String tag, DialogController.ButtonType result) {
        switch (tag) {
            case "NewUSBDevice":
                if (result.equals(DialogController.ButtonType.Positive)) {
                    Intent startAstro = new Intent(getBaseContext(), MainActivity2.class);
                    startAstro.setAction(lastUsbIntent.getAction());
                    startAstro.putExtras(lastUsbIntent.getExtras());
                    startActivity(startAstro);
                }
                break;
        }
    }

    /**
     * Shows a FirebasePushDialog built from the push extras. The dialog is created before the
     * check and is dropped when one tagged "FirebasePush" is already showing.
     */
    private class FirebasePushReceiver extends FcmBaseReceiver {
        @Override
        protected void onReceiveIntent(ReceiverContext context, Intent intent) {
            FragmentManager fm = getSupportFragmentManager();
            FirebasePushDialog dialog = FirebasePushDialog.newInstance(intent.getExtras());
            if (fm.findFragmentByTag("FirebasePush") == null) {
                dialog.show(getSupportFragmentManager(), "FirebasePush");
            }
        }
    }
}
