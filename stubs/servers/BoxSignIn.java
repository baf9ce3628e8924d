// Stand-in for Box's web sign-in page (not reachable here); see the class comment.
package servers;

import android.net.Uri;

/**
 * Stands in for Box's sign-in page, which NewBoxLocationActivity loads in its WebView
 * (account.box.com/api/oauth2/authorize?response_type=code&amp;client_id=…&amp;redirect_uri=…). Given
 * that request and an account of {@link BoxServer}, it signs the account in as the page does after
 * the user grants access: it answers with the page the WebView is sent to next, the request's
 * redirect_uri with the account's code (which BoxServer's token endpoint takes).
 */
public final class BoxSignIn {

	private BoxSignIn() {
	}

	public static String answer(String authorize, BoxServer.Account account) {
		Uri request = Uri.parse(authorize);
		if (request.getPath() == null || !request.getPath().endsWith("/oauth2/authorize")
				|| !"code".equals(request.getQueryParameter("response_type"))) {
			throw new IllegalArgumentException("Not a Box sign-in request: " + authorize);
		}
		// No state parameter is passed back, though Box's page returns it with the code, and
		// client_id is not checked.
		return Uri.parse(request.getQueryParameter("redirect_uri")).buildUpon()
				.appendQueryParameter("code", account.code)
				.build().toString();
	}
}
