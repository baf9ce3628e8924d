// Stand-in for Microsoft's web sign-in page (not reachable here); see the class comment.
package servers;

import android.net.Uri;

/**
 * Stands in for Microsoft's sign-in page, which NewOnedriveLocationActivity loads in its WebView
 * (&lt;login&gt;/authorize?client_id=…&amp;scope=…&amp;response_type=code&amp;redirect_uri=…). Given that
 * request and an account of {@link OneDriveServer}, it signs the account in as the page does after
 * the user allows the app: it answers with the page the WebView is sent to next, the request's
 * redirect_uri with the account's code (which OneDriveServer's token endpoint takes).
 */
public final class OneDriveSignIn {

	private OneDriveSignIn() {
	}

	public static String answer(String authorize, OneDriveServer.Account account) {
		Uri request = Uri.parse(authorize);
		if (request.getPath() == null || !request.getPath().endsWith("/authorize")
				|| !"code".equals(request.getQueryParameter("response_type"))) {
			throw new IllegalArgumentException("Not a Microsoft sign-in request: " + authorize);
		}
		// Unlike Microsoft's page, client_id, scope and redirect_uri go unchecked, and any state
		// parameter is dropped.
		return Uri.parse(request.getQueryParameter("redirect_uri")).buildUpon()
				.appendQueryParameter("code", account.code)
				.build().toString();
	}
}
