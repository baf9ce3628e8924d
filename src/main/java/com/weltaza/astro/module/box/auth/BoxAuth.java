/*
 * Talks to Box's OAuth token endpoint and user endpoint. Both grant flows share requestToken,
 * which posts a form to <oauth host>/token and unpacks the JSON answer. Every failure, whether
 * network, HTTP status or parsing, is logged and turned into null, so callers see only a token or
 * null. fetchMe goes through BoxFileApi.getJson and so throws that method's IOException and
 * UnpackException.
 */
package com.weltaza.astro.module.box.auth;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.module.box.filesystem.BoxFileApi;
import com.weltaza.astro.util.HttpConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppLog;

/**
 * Box OAuth2: token refresh and the signed-in user. The OAuth host is read from the system
 * property "astro.box.oauth", the real host being the default.
 */
public class BoxAuth {

	public static String oauthUrl() {
		return System.getProperty( "astro.box.oauth", "https://api.box.com/oauth2" );
	}

	public static MeResponse fetchMe( BoxAuthRequest request ) throws IOException, UnpackException {
		return MeResponse.PACKER.unpack( BoxFileApi.getJson( BoxFileApi.apiUrl() + "/users/me", request.accessToken ) );
	}

	/**
	 * Trades a refresh token for a new token pair; null when Box refuses it.
	 */
	public static BoxTokenResponse refresh( String refreshToken ) {
		return requestToken( "refresh_token", "refresh_token", refreshToken );
	}

	/**
	 * Trades the sign-in's authorization code for a token pair; null when Box refuses it.
	 */
	public static BoxTokenResponse fetchToken( String code ) {
		return requestToken( "authorization_code", "code", code );
	}

	private static BoxTokenResponse requestToken( String grantType, String key, String value ) {
		try {
			// Sized for the four form fields: the grant type, the grant's own value, and the two
			// client credentials.
			Map<String, String> params = new HashMap<>( 4 );
			params.put( "grant_type", grantType );
			params.put( key, value );
			params.put( "client_id", "YOUR_CLIENT_ID" );
			params.put( "client_secret", "YOUR_CLIENT_SECRET" );
			HttpResponse response = HttpConstants.httpTransport.createRequestFactory()
					.buildPostRequest( new GenericUrl( oauthUrl() + "/token" ), new UrlEncodedContent( params ) )
					.execute();
			try {
				return BoxTokenResponse.PACKER.unpack( JsonPacket.parse( response.parseAsString() ) );
			} finally {
				// The response is released even when reading or unpacking the body fails.
				response.disconnect();
			}
		} catch ( Exception e ) {
			AppLog.debug( BoxAuth.class, e );
			return null;
		}
	}
}
