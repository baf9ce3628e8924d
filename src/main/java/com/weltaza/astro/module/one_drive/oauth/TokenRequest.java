/*
 * Trades an authorization code for tokens, and can itself be saved as a JSON packet. Fill in code
 * and redirect_uri (grant_type starts as AUTHORIZATION_CODE), then call execute. It posts a
 * form-encoded body to loginUrl() plus "/token" and turns the reply into a TokenResponse, or
 * returns null when anything fails. PACKER round-trips only the three public fields; the client
 * credentials are not packed.
 */
package com.weltaza.astro.module.one_drive.oauth;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.util.HttpConstants;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppLog;

public class TokenRequest implements Packable {

  public String code = null;
  public String redirect_uri = null;
  public GrantType grant_type = GrantType.AUTHORIZATION_CODE;

  @Override
  public String getTag() {
    return "TokenRequest";
  }


  public TokenResponse execute() {
    try {
      // These entries form the POST body; the map is not sent as HTTP headers.
      Map<String, String> headers = new HashMap<>(5);
      headers.put("client_id", "YOUR_CLIENT_ID");
      headers.put("code", code);
      headers.put("redirect_uri", redirect_uri);
      // The value is sent as grant_type.toString(), so that method must return the exact protocol
      // value.
      headers.put("grant_type", grant_type.toString());
      headers.put("client_secret", "YOUR_CLIENT_SECRET");
      UrlEncodedContent content = new UrlEncodedContent(headers);
      HttpRequestFactory requestFactory =
          HttpConstants.httpTransport.createRequestFactory();
      HttpRequest request = requestFactory.buildPostRequest(
          new GenericUrl(AuthorizeRequest.loginUrl() + "/token"),
          content);
      HttpResponse response = request.execute();
      // Disconnect runs even when parsing throws, after which the outer catch returns null.
      try {
        return (TokenResponse) JsonPacking.unpackTagged(response.parseAsString(), "TokenResponse");
      } finally {
        response.disconnect();
      }
    } catch (Exception e) {
      AppLog.debug(this, e);
      return null;
    }
  }

  public static final JsonPacker<TokenRequest> PACKER = new JsonPacker<TokenRequest>() {
    @Override
    public JsonPacket pack(TokenRequest packable) {
      JsonPacket packet = new JsonPacket();
      packet.putString("code", packable.code);
      packet.putString("redirect_uri", packable.redirect_uri);
      packet.putEnum("grant_type", packable.grant_type);
      return packet;

    }

    @Override
    public TokenRequest unpack(JsonPacket packet) {
      TokenRequest tokenRequest = new TokenRequest();
      // Each missing key falls back to the new instance's own default. An empty packet therefore
      // gives a null code, a null redirect_uri and AUTHORIZATION_CODE.
      tokenRequest.code = packet.getString("code", tokenRequest.code);
      tokenRequest.redirect_uri = packet.getString("redirect_uri", tokenRequest.redirect_uri);
      tokenRequest.grant_type = (GrantType) packet
          .getEnum("grant_type", tokenRequest.grant_type);
      return tokenRequest;
    }
  };
}
