/*
 * Runs a browser-based Facebook login in three calls made in order. getAuthorizationUrl builds the
 * dialog address, isRedirect spots the page that ends the flow, and authenticate reads the token
 * from that page's address. authenticate then asks the Graph API for the user's profile through
 * facebook4j and saves the token with its expiry. It hands the profile back as Intent extras, and
 * any refusal or failure gives null instead.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.util.UriUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import facebook4j.Facebook;
import facebook4j.FacebookFactory;
import facebook4j.Reading;
import facebook4j.User;
import facebook4j.conf.ConfigurationBuilder;

import unnamed.AccessToken2;
import unnamed.AppLog;
import unnamed.FacebookFilesystem;
import unnamed.FacebookUtils;
import unnamed.OAuthAuthenticator;
import unnamed.SignedRequestParser;

/**
 * Facebook's client-side login dialog: asks for the given permissions (again, when rerequest is
 * set), then stores the token as FacebookCredentials and returns the user's id, name, age range
 * and gender. The dialog host is read from the system property "astro.facebook.www", the real
 * host being the default.
 */
public class FacebookAuthenticator extends OAuthAuthenticator {

    /**
     * Read once when the class loads, so setting the property later does not change the dialog
     * host.
     */
    static final String DIALOG_URL = System.getProperty("astro.facebook.www", "https://www.facebook.com") + "/dialog/oauth";
    static final String REDIRECT_URL = "https://www.facebook.com/connect/login_success.html";

    private final Collection<String> permissions;
    private final boolean rerequest;

    public FacebookAuthenticator(Collection<String> permissions, boolean rerequest) {
        // A null permission collection is treated as empty, leaving only public_profile in the
        // scope.
        this.permissions = permissions != null ? permissions : new ArrayList<String>();
        this.rerequest = rerequest;
    }

    @Override
    public String getAuthorizationUrl() {
        List<String> scope = new ArrayList<>();
        // public_profile always comes first; with permissions [email, user_photos] the scope is
        // "public_profile,email,user_photos", and duplicates are not removed.
        scope.add("public_profile");
        scope.addAll(permissions);
        Uri.Builder builder = Uri.parse(DIALOG_URL).buildUpon()
                .appendQueryParameter("client_id", "YOUR_FACEBOOK_APP_ID")
                .appendQueryParameter("redirect_uri", REDIRECT_URL)
                .appendQueryParameter("response_type", "token,signed_request")
                .appendQueryParameter("scope", Joiner.on(',').join(scope));
        if (rerequest) {
            builder.appendQueryParameter("auth_type", "rerequest");
        }
        return builder.build().toString();
    }

    @Override
    public boolean isRedirect(String url) {
        // A prefix match, so the redirect page with any query or fragment appended counts.
        return url.startsWith(REDIRECT_URL);
    }

    @Override
    public Intent authenticate(Uri redirect) {
        // A cancelled or refused login carries its error in the query, with no fragment.
        JsonPacket params = redirect.getFragment() != null
                ? UriUtils.getFragmentParams(redirect) : UriUtils.getQueryParams(redirect);
        String token = params.getString("access_token", null);
        if (token == null) {
            AppLog.warn(this, "Facebook login returned no token: ", params.getString("error", null));
            return null;
        }
        String expiresIn = params.getString("expires_in", null);
        // expires_in is in seconds, so "3600" gives now plus 3,600,000 ms; a missing value or "0"
        // leaves the expiry null.
        Long expiration = expiresIn != null && !"0".equals(expiresIn)
                ? System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000 : null;
        try {
            Facebook facebook = new FacebookFactory(new ConfigurationBuilder()
                    .setRestBaseURL(FacebookFilesystem.graphUrl())
                    // facebook4j sends the access token only when an app id and secret are set.
                    .setOAuthAppId("YOUR_FACEBOOK_APP_ID")
                    .setOAuthAppSecret("YOUR_FACEBOOK_APP_SECRET")
                    .setOAuthAccessToken(token)
                    .setAppSecretProofEnabled(false)
                    .build()).getInstance();
            User me = facebook.users().getMe(new Reading().fields("id", "name", "age_range", "gender"));
            Optional<String> signedUserId = SignedRequestParser.parseUserId(params.getString("signed_request", null));
            // The id from the signed request wins, and the Graph user's id is used only when
            // parsing gives no id.
            String userId = signedUserId.or(me.getId());

            // Stored under the same user id that is returned as the USER extra.
            new FacebookCredentials(userId, new AccessToken2(token, expiration)).save();

            return new Intent()
                    .putExtra("com.weltaza.USER", userId)
                    .putExtra("com.weltaza.NAME", me.getName())
                    .putExtra("com.weltaza.AGE", FacebookUtils.formatAgeRange(me.getAgeRange()))
                    .putExtra("com.weltaza.GENDER", me.getGender());
        } catch (Exception e) {
            // Any exception from the Graph call, the signed-request parse or the save ends in
            // null, the same result a refused login gives.
            AppLog.error(this, e, "Facebook login failed");
            return null;
        }
    }
}
