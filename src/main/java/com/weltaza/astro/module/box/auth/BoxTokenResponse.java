/*
 * A token pair with its lifetime and receive time, packed to and from JSON under fixed keys so it
 * round-trips through the credential store.
 */
package com.weltaza.astro.module.box.auth;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

/**
 * The Box OAuth2 token answer; stored as JSON per account, with the time it was received so the
 * access token can be refreshed before it expires.
 */
public class BoxTokenResponse implements Packable {

	public String access_token;
	public String refresh_token;
	public long expires_in;
	/**
	 * Set at construction, so a token unpacked from a server answer, which lacks this field,
	 * counts from when it was parsed.
	 */
	public long received = System.currentTimeMillis();

	/**
	 * True when less than a minute of the access token's life is left.
	 */
	public boolean shouldRefresh() {
		// expires_in is in seconds and received in milliseconds. For example, expires_in 3600
		// makes a refresh due 3,540,000 ms after received, while expires_in 0 puts the limit 60 s
		// before received, so the token is always due.
		return System.currentTimeMillis() > received + ( expires_in - 60 ) * 1000;
	}

	public static final JsonPacker<BoxTokenResponse> PACKER = new JsonPacker<BoxTokenResponse>() {
		@Override
		public JsonPacket pack(BoxTokenResponse obj) {
			JsonPacket result = new JsonPacket();
			result.putString("access_token", obj.access_token);
			result.putString("refresh_token", obj.refresh_token);
			result.putNumber("expires_in", obj.expires_in);
			result.putNumber("received", obj.received);
			return result;
		}

		@Override
		public BoxTokenResponse unpack(JsonPacket packet) {
			BoxTokenResponse token = new BoxTokenResponse();
			token.access_token = packet.getString("access_token", null);
			token.refresh_token = packet.getString("refresh_token", null);
			token.expires_in = packet.getNumber("expires_in", 0).longValue();
			// A stored entry without "received" gets the unpack time, so it looks freshly
			// received.
			token.received = packet.getNumber("received", token.received).longValue();
			return token;
		}
	};

	@Override
	public String getTag() {
		return "BoxTokenResponse";
	}
}
