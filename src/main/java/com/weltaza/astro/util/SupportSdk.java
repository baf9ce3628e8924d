/*
 * Sets up the help-desk SDK's shared ZendeskConfig with the URL constant and two empty arguments;
 * no state of its own is kept.
 */
package com.weltaza.astro.util;

import android.content.Context;

import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * Sets up the help-desk SDK through which feedback tickets are sent.
 */
public class SupportSdk {

	static final String URL = "https://helpdesk.example";

	public static void init(Context context) {
		ZendeskConfig.INSTANCE.init(context, URL, "", "");
	}
}
