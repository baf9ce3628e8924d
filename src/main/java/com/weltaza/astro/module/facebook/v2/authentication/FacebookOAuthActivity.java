/*
 * Starts the shared OAuth flow for Facebook, passing in intent extras the permissions to request
 * and whether to re-request them, which createAuthenticator reads back.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.OAuthActivity;
import unnamed.OAuthAuthenticator;

public class FacebookOAuthActivity extends OAuthActivity {

    public static Intent createIntent(Context context, Collection<String> permissions, boolean rerequest) {
        Intent intent = new Intent(context, FacebookOAuthActivity.class);
        // The permissions are copied into an ArrayList because the string array list extra needs
        // one.
        intent.putStringArrayListExtra("com.weltaza.astro.facebook.PERMISSIONS", new ArrayList<>(permissions));
        intent.putExtra("com.weltaza.astro.facebook.REREQUEST", rerequest);
        return intent;
    }

    @Override
    public OAuthAuthenticator createAuthenticator() {
        ArrayList<String> permissions =
                getIntent().getStringArrayListExtra("com.weltaza.astro.facebook.PERMISSIONS");
        // A missing extra means no re-request.
        boolean rerequesting = getIntent().getBooleanExtra("com.weltaza.astro.facebook.REREQUEST", false);
        return new FacebookAuthenticator(permissions, rerequesting);
    }
}
