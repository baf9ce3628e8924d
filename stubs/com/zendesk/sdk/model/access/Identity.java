// Stand-in for the Zendesk support SDK (not served here): who a ticket comes from.
package com.zendesk.sdk.model.access;

public interface Identity {

	String getEmail();
}
