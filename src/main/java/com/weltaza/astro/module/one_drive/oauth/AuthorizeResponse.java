/*
 * Holds the authorization code returned after sign-in and converts it to and from a JSON packet
 * through PACKER, with getTag naming the packet type.
 */
package com.weltaza.astro.module.one_drive.oauth;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

public class AuthorizeResponse implements Packable {

  public final String code;

  public AuthorizeResponse(String code) {
    this.code = code;
  }

  @Override
  public String getTag() {
    return "AuthorizeResponse";
  }

  public static final JsonPacker<AuthorizeResponse> PACKER = new JsonPacker<AuthorizeResponse>() {
    @Override
    public JsonPacket pack(AuthorizeResponse packable) {
      JsonPacket packet = new JsonPacket();
      packet.putString("code", packable.code);
      return packet;
    }

    @Override
    public AuthorizeResponse unpack(JsonPacket packet) {
      // A missing code key yields an empty string rather than null.
      return new AuthorizeResponse(packet.getString("code", ""));
    }
  };
}
