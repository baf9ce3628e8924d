// Stand-in for the Zendesk support SDK (not served here): a failed call.
package com.zendesk.service;

public interface ErrorResponse {

	String getResponseBody();
}
