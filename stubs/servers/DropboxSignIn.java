// Stand-in for Dropbox's web sign-in (not reachable here); see the class comment.
package servers;

import android.content.Intent;
import android.net.Uri;

/**
 * Stands in for Dropbox's sign-in page, which the SDK's AuthActivity opens in the browser
 * (https://www.dropbox.com/1/connect?k=&lt;app key&gt;&amp;state=&lt;nonce&gt;…). Given that request and
 * an account of {@link DropboxServer}, it signs the account in as the page does after the user
 * allows the app: it answers with the redirect the page sends back to the app,
 * db-&lt;app key&gt;://1/connect?oauth_token=oauth2:&amp;oauth_token_secret=&lt;token&gt;&amp;uid=&lt;uid&gt;&amp;state=&lt;nonce&gt;,
 * as the intent the system delivers to AuthActivity.
 */
public final class DropboxSignIn {

	private DropboxSignIn() {
	}

	public static Intent answer(Intent connect, DropboxServer.Account account) {
		Uri request = connect.getData();
		if (request == null || !"/1/connect".equals(request.getPath())) {
			throw new IllegalArgumentException("Not a Dropbox sign-in request: " + request);
		}
		Uri redirect = new Uri.Builder().scheme("db-" + request.getQueryParameter("k")).authority("1").path("/connect")
				.appendQueryParameter("oauth_token", "oauth2:")
				.appendQueryParameter("oauth_token_secret", account.token)
				.appendQueryParameter("uid", account.id.substring(5))
				.appendQueryParameter("state", request.getQueryParameter("state"))
				.build();
		return new Intent(Intent.ACTION_VIEW, redirect);
	}
}
