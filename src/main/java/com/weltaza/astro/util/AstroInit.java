package com.weltaza.astro.util;

import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * Whether the help-desk SDK behind feedback is set up.
 */
public class AstroInit {

	public static boolean isInitialized() {
		return ZendeskConfig.INSTANCE.isInitialized();
	}
}
