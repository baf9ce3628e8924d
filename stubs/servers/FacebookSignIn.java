// Stand-in for Facebook's web login dialog (not reachable here); see the class comment.
package servers;

import android.net.Uri;

/**
 * Stands in for Facebook's login dialog, which FacebookOAuthActivity loads in its WebView
 * (www.facebook.com/dialog/oauth?client_id=…&amp;redirect_uri=…&amp;response_type=token,signed_request
 * &amp;scope=…). Given that request and an account of {@link FacebookServer}, it logs the account in
 * as the dialog does after the user allows the app: it answers with the page the WebView is sent
 * to next, the request's redirect_uri with the account's token in the fragment.
 */
public final class FacebookSignIn {

	private FacebookSignIn() {
	}

	public static String answer(String dialog, FacebookServer.Account account) {
		Uri request = Uri.parse(dialog);
		if (request.getPath() == null || !request.getPath().endsWith("/dialog/oauth")
				|| !String.valueOf(request.getQueryParameter("response_type")).contains("token")) {
			throw new IllegalArgumentException("Not a Facebook login request: " + dialog);
		}
		// Unlike Facebook, which checks client_id and redirect_uri against the app, this stub
		// accepts any and fixes expires_in.
		return request.getQueryParameter("redirect_uri") + "#access_token=" + Uri.encode(account.token)
				+ "&expires_in=5183999";
	}
}
