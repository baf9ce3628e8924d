/*
 * Subclasses supply three steps that OAuthActivity uses in order: the url to load first, a test
 * applied to every visited url, and the conversion of the matched redirect into result data.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

/**
 * One OAuth sign-in for OAuthActivity: the page to open, the redirect that ends it, and the work
 * done with the redirect (off the main thread).
 */
public abstract class OAuthAuthenticator {

    public abstract String getAuthorizationUrl();

    public abstract boolean isRedirect(String url);

    /**
     * Completes the sign-in from the redirect.
     *
     * @return the activity's result data, or null when the sign-in failed.
     */
    public abstract Intent authenticate(Uri redirect);
}
