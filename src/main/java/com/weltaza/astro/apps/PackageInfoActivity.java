/*
 * Hosts a PackageDetailsFragment full-screen with the title and action bar hidden, after checking
 * that the launching intent names a package it can show.
 */
package com.weltaza.astro.apps;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Window;

import unnamed.AppLog;
import unnamed.AstroActivity;

public class PackageInfoActivity extends AstroActivity {

	@Override
	public void onCreate( Bundle icicle ) {

		AppLog.debug( this, "icicle" );
		supportRequestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( icicle );

		registerUsbReceiver( false );

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			actionBar.hide();
		}

		// On recreation the fragment manager restores the fragment, so it is added only on first
		// creation.
		if ( icicle == null ) {
			AppLog.debug( this, "Adding package details fragment" );

			Bundle extras = getIntent().getExtras();

			Uri uri = getIntent().getData();
			String localUri = null;
			// Stays -1 only when the intent has no extras; if extras exist but lack the tab key,
			// getInt yields 0.
			int currentTab = -1;
			if ( extras != null ) {
				localUri = extras.getString( "local.uri" );
				currentTab = extras.getInt( "current_tab" );
			}

			// Accepts a data Uri with the content or package scheme, or any local Uri. Anything
			// else, such as a file Uri with no local Uri, closes the activity.
			if ( ( uri != null && ( "content".equals( uri.getScheme() ) || "package"
					.equals( uri.getScheme() ) ) )
					|| localUri != null ) {
				PackageDetailsFragment details = PackageDetailsFragment
						.newInstance( uri, localUri, currentTab );
				getSupportFragmentManager().beginTransaction()
						.add( android.R.id.content, details, "PackageDetailsFragment" )
						.commitNow();
			} else {
				finish();
			}
		}
	}
}
