/*
 * Exchanges a stored refresh token for a new token set. Set refresh_token and redirect_uri, then
 * call execute, which posts a form to the token endpoint and parses the reply into a
 * TokenResponse, or returns null on any failure.
 */
package com.weltaza.astro.module.one_drive.oauth;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.util.HttpConstants;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppLog;

public class RefreshTokenRequest {

  public String refresh_token;
  public String redirect_uri;


  public TokenResponse execute() {
    try {
      // Despite the name, these entries become the form-encoded POST body, not HTTP headers.
      Map<String, String> headers = new HashMap<>(5);
      headers.put("client_id", "YOUR_CLIENT_ID");
      headers.put("client_secret", "YOUR_CLIENT_SECRET");
      headers.put("redirect_uri", redirect_uri);
      headers.put("refresh_token", refresh_token);
      headers.put("grant_type", "refresh_token");
      UrlEncodedContent content = new UrlEncodedContent(headers);
      HttpRequestFactory requestFactory =
          HttpConstants.httpTransport.createRequestFactory();
      HttpRequest request = requestFactory.buildPostRequest(
          new GenericUrl(AuthorizeRequest.loginUrl() + "/token"),
          content);
      HttpResponse response = request.execute();
      try {
        // The finally block disconnects whether parsing succeeds or throws, so the connection is
        // released before any exception reaches the outer catch.
        return (TokenResponse) JsonPacking.unpackTagged(response.parseAsString(), "TokenResponse");
      } finally {
        response.disconnect();
      }
    } catch (Exception e) {
      // Network failures, non-success HTTP status and parse failures are all logged and reduced to
      // a null result.
      AppLog.debug(this, e);
      return null;
    }
  }
}
