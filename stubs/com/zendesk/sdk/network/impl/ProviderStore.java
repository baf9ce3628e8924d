// Stand-in for the Zendesk support SDK (not served here): the providers of a configured SDK.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestProvider;

public class ProviderStore {

	private final RequestProvider requestProvider;

	ProviderStore(RequestProvider requestProvider) {
		this.requestProvider = requestProvider;
	}

	public RequestProvider requestProvider() {
		return requestProvider;
	}
}
