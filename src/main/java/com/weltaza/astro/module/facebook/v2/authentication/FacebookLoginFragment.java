/*
 * Runs the Facebook OAuth login as a fragment: on first creation it starts FacebookOAuthActivity
 * and handles the answer in onActivityResult. When the error in its arguments is a
 * FacebookPermissionException, that permission is asked for again. An optional JobId from the
 * arguments ties the login to a job, which is sent a cancel when login starts or fails and a start
 * when it succeeds. On success the account is saved as a panel shortcut and the new location
 * screen opens; on failure the fragment removes itself, and detaching finishes a hosting
 * FacebookLoginActivity.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.AnalyticsEvent;
import unnamed.AppLog;
import unnamed.FacebookUtils;
import unnamed.MobilePlatformsManager;
import unnamed.NewLocationFragment;
import unnamed.PanelShortcut;
import unnamed.SelectionFragment;

public class FacebookLoginFragment extends SelectionFragment {

    /**
     * Either argument may be null; onCreate and getJobId then treat it as no error or no job.
     */
    public static FacebookLoginFragment newInstance(FacebookAuthException error, JobId jobId) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astro.module.facebook.AUTH_EXCEPTION", error);
        args.putParcelable("com.weltaza.astro.JOB_ID", jobId);
        FacebookLoginFragment f = new FacebookLoginFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Request code that matches the OAuth activity's result to this fragment.
     */
    static final int LOGIN_REQUEST = 351;

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        if (activity instanceof FacebookLoginActivity) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation, so a restored fragment does not launch the login screen again.
        if (savedInstanceState == null) {
            // A waiting job is cancelled before login starts, and a successful login later sends
            // it a start.
            clearJob();
            Bundle args = getArguments();
            FacebookAuthException authException = args.getParcelable("com.weltaza.astro.module.facebook.AUTH_EXCEPTION");

            Collection<String> permissions = new ArrayList<>();
            boolean rerequesting = false;

            // Only a permission error narrows the request to its single permission and its
            // rerequest flag; any other error, or none, asks with an empty list and no rerequest.
            if(authException instanceof FacebookPermissionException) {
                FacebookPermissionException permissionsException = (FacebookPermissionException) authException;
                permissions.add(permissionsException.permission);
                rerequesting = permissionsException.rerequest;
            }

            Intent authentication = FacebookOAuthActivity.createIntent(getActivity(), permissions, rerequesting);
            startActivityForResult(authentication, LOGIN_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(LOGIN_REQUEST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                AppLog.info(this, "Facebook log in succeeded");
                completeJob();
                String uid = intent.getStringExtra("com.weltaza.USER");
                String name = intent.getStringExtra("com.weltaza.NAME");

                String age = intent.getStringExtra("com.weltaza.AGE");
                String gender = intent.getStringExtra("com.weltaza.GENDER");

                // A missing or empty display name falls back to the facebook string resource.
                if (Strings.isNullOrEmpty(name)) {
                    name = getString(R.string.facebook);
                }

                MobilePlatformsManager.getInstance().logEventWithLocation(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "Facebook");

                addCloudAccount(uid, name);

                NewLocationFragment.launch(getHostActivity(), FacebookUtils.findNavShortcut());

            } else {
                AppLog.warn(this, "Facebook log in failed");
                getActivity().getSupportFragmentManager().popBackStack();
                clearJob();
                finish();
            }
        }
    }

    Optional<JobId> getJobId() {
        return Optional.fromNullable((JobId) getArguments().getParcelable("com.weltaza.astro.JOB_ID"));
    }

    void clearJob() {
        Optional<JobId> job = getJobId();
        if (job.isPresent()) {
            JobDispatcher.sendCancel(getActivity(), job.get());
        }
    }

    void completeJob() {
        Optional<JobId> job = getJobId();
        if (job.isPresent()) {
            JobDispatcher.sendStart(getActivity(), job.get());
        }
    }

    void finish() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    void addCloudAccount(String uid, String name) {
        PanelShortcut shortcut = FacebookUtils.saveShortcut(uid, name);

        // With a job given, the new shortcut is not opened here; it is opened only when no job was
        // given.
        if (!getJobId().isPresent()) {
            shortcut.launch(getActivity(), null);
        }
    }
}
