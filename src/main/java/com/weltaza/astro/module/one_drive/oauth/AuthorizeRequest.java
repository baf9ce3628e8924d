/*
 * Builds the browser URL that starts the OAuth authorization-code sign-in: callers set the public
 * fields, then call build. The token classes in this package reuse loginUrl for their token
 * endpoint.
 */
package com.weltaza.astro.module.one_drive.oauth;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.AppLog;

public class AuthorizeRequest {

  /**
   * Microsoft identity platform base; the system property "astro.onedrive.login" points it at
   * another host.
   */
  public static String loginUrl() {
    // The property is read on every call, so changing it affects the next URL built.
    return System.getProperty("astro.onedrive.login", "https://login.microsoftonline.com/common/oauth2/v2.0");
  }

  public String clientId = "YOUR_CLIENT_ID";

  /**
   * Five scopes are requested by default; CONTACTS_CREATE is not among them.
   */
  public Set<Scope> scopes = new HashSet<Scope>() {{
    add(Scope.BASIC);
    add(Scope.USER_READ);
    add(Scope.OFFLINE_ACCESS);
    add(Scope.SIGN_IN);
    add(Scope.ONEDRIVE_UPDATE);
  }};

  public ResponseType responseType = ResponseType.CODE;
  public String locale = Locale.getDefault().toString();
  public String redirectUri = "https://login.live.com/oauth20_desktop.srf".toString();

  public Uri build() {

    // Joins each Scope's toString with spaces. HashSet order is unspecified, so the order of
    // scopes in the URL can differ between runs.
    String scopeString = TextUtils.join(" ", scopes);
    // The Uri builder encodes each value, so the spaces in the scopes and the slashes in the
    // redirect URI each stay inside a single parameter.
    Uri uri = Uri.parse(loginUrl() + "/authorize").buildUpon()
        .appendQueryParameter("client_id", clientId)
        .appendQueryParameter("scope", scopeString)
        .appendQueryParameter("response_type", responseType.toString())
        .appendQueryParameter("redirect_uri", redirectUri)
        .build();
    AppLog.debug(this, "BUILDING AUTHORIZATION REQUEST ", uri.toString());
    return uri;
  }

}
