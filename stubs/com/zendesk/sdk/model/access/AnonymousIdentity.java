// Stand-in for the Zendesk support SDK (not served here): an identity known only by its email.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

	private final String email;

	private AnonymousIdentity(String email) {
		this.email = email;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public static class Builder {

		private String email;

		public Builder withEmailIdentifier(String email) {
			this.email = email;
			return this;
		}

		public Identity build() {
			return new AnonymousIdentity(email);
		}
	}
}
