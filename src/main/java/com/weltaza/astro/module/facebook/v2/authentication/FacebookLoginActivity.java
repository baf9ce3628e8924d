/*
 * Hosts a FacebookLoginFragment with no error and no job, added without a container so it only
 * drives the login flow; the fragment finishes this activity when it detaches.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.os.Bundle;

import unnamed.AstroActivity;

public class FacebookLoginActivity extends AstroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookLoginFragment fragment = FacebookLoginFragment.newInstance(null, null);
        getSupportFragmentManager().beginTransaction().
                add(fragment, "com.weltaza.astro.facebook.AUTH").commit();
    }
}
