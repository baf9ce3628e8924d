/*
 * IntentService whose worker thread hands each intent's extras to InstallReporter, which keeps the
 * blocking send off the main thread.
 */
package com.weltaza.astro.analytics.weltaza;

import android.app.IntentService;
import android.content.Intent;

public final class MAServ extends IntentService {

	public MAServ() {
		super( "MAServ" );
	}

	@Override
	protected void onHandleIntent( Intent intent ) {
		InstallReporter.reportFromExtras( this, intent.getExtras() );
	}
}
