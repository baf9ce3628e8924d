/*
 * Holds the token set returned by the token endpoint plus the second it was acquired; PACKER moves
 * all nine fields to and from JSON. shouldRefresh compares acquired_on plus expires_in against the
 * clock, so acquired_on has to reflect when the token was issued for the check to be meaningful.
 */
package com.weltaza.astro.module.one_drive.oauth;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

public class TokenResponse implements Packable {

  public String access_token = null;
  public String authentication_token = null;
  public String code = null;
  public Long expires_in = null;
  public String refresh_token = null;
  public String scope = null;
  public String state = null;
  public String token_type = null;
  /**
   * Seconds since the epoch, stamped when the object is created.
   */
  public long acquired_on = System.currentTimeMillis() / 1000;

  @Override
  public String getTag() {
    return "TokenResponse";
  }

  // True once the token is within 100 seconds of expiring.
  public static boolean shouldRefresh(TokenResponse tokenResponse) {
    long nowInSeconds = System.currentTimeMillis() / 1000;
    // Example: acquired_on 1000 and expires_in 3600 give a cutoff of 4500, so the result is false
    // at 4500 and true from 4501 on.
    return nowInSeconds - (tokenResponse.acquired_on + tokenResponse.expires_in - 100) > 0;
  }

  public static final JsonPacker<TokenResponse> PACKER = new JsonPacker<TokenResponse>() {

    @Override
    public JsonPacket pack(TokenResponse packable) {
      JsonPacket packet = new JsonPacket();
      packet.putString("access_token", packable.access_token);
      packet.putString("authentication_token", packable.authentication_token);
      packet.putString("code", packable.code);
      packet.putNumber("expires_in", packable.expires_in);
      packet.putString("refresh_token", packable.refresh_token);
      packet.putString("scope", packable.scope);
      packet.putString("state", packable.state);
      packet.putString("token_type", packable.token_type);
      packet.putNumber("acquired_on", packable.acquired_on);

      return packet;

    }

    @Override
    public TokenResponse unpack(JsonPacket packet) {
      TokenResponse tokenResponse = new TokenResponse();

      tokenResponse.access_token = packet.getString("access_token", null);
      tokenResponse.authentication_token = packet.getString("authentication_token", null);
      tokenResponse.code = packet.getString("code", null);
      // A missing expires_in becomes 0, which makes shouldRefresh true at once because the cutoff
      // then falls 100 seconds before acquisition.
      tokenResponse.expires_in = packet.getNumber("expires_in", 0L).longValue();
      tokenResponse.refresh_token = packet.getString("refresh_token", null);
      tokenResponse.scope = packet.getString("scope", null);
      tokenResponse.state = packet.getString("state", null);
      tokenResponse.token_type = packet.getString("token_type", null);
      // When the packet lacks acquired_on, the parse time is used. A packet written by pack keeps
      // its stored value, so the expiry check survives a save and reload.
      tokenResponse.acquired_on = packet
          .getNumber("acquired_on", System.currentTimeMillis() / 1000).longValue();


      return tokenResponse;
    }
  };
}
