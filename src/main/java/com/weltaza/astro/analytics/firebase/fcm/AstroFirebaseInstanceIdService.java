package com.weltaza.astro.analytics.firebase.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import unnamed.AppLog;

/**
 * Receives Firebase Instance ID token refreshes. The new token is only written to the log.
 */
public class AstroFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is refreshed; logs the new token.
     */
    @Override
    public void onTokenRefresh(){
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token may be null when none is available yet.
        AppLog.debug("FCMInstanceIdService", "Refreshed token: " + refreshedToken);
    }
}
