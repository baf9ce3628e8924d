package com.weltaza.astro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.weltaza.astro.R;

import unnamed.AppLog;

/**
 * Told by a background walk (indexing) that an account location refused its credentials; asks the
 * user to open that location again to sign in.
 */
public class AuthExceptionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.warn(this, "Authentication failed in the background: ", intent.getStringExtra("extra.class.name"));
        Toast.makeText(context, R.string.auth_exception_sign_in, Toast.LENGTH_LONG).show();
    }
}
