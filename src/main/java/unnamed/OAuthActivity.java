/*
 * Base activity for WebView sign-ins. A subclass supplies the authenticator, onCreate loads its
 * authorization page, and the WebView client checks every url it navigates to or starts loading.
 * The first url the authenticator accepts as the redirect starts authenticate on a background
 * thread. Its result is posted back to the UI thread, which sets the activity result and finishes.
 * After that, later matching urls are only blocked from loading.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weltaza.astro.R;

/**
 * Runs an OAuth sign-in in a WebView; on the authenticator's redirect it finishes with the
 * authenticator's result (RESULT_OK) or RESULT_CANCELED.
 */
public abstract class OAuthActivity extends BaseAppCompatActivity {

    private OAuthAuthenticator authenticator;
    /**
     * Set by checkRedirect on the main thread, so a redirect seen by both shouldOverrideUrlLoading
     * and onPageStarted is handled only once.
     */
    private boolean redirected;

    public abstract OAuthAuthenticator createAuthenticator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_auth);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.wv_progress);
        WebView webView = (WebView) findViewById(R.id.wv_main);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect url; every other url
                // loads normally.
                return checkRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // A redirect that begins loading anyway is stopped here; checkRedirect ignores it
                // as a repeat because redirected is already set.
                if (checkRedirect(url)) {
                    view.stopLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // Must exist before any page loads, since every client callback reaches checkRedirect,
        // which uses it.
        authenticator = createAuthenticator();
        webView.loadUrl(authenticator.getAuthorizationUrl());
    }

    /**
     * True when the url is the redirect; the sign-in is then completed once, off the main thread.
     */
    boolean checkRedirect(String url) {
        if (!authenticator.isRedirect(url)) {
            return false;
        }
        if (!redirected) {
            redirected = true;
            final Uri redirect = Uri.parse(url);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // authenticate runs here, off the main thread; a null Intent becomes
                    // RESULT_CANCELED.
                    final Intent result = authenticator.authenticate(redirect);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, since setResult and finish belong to the
                            // activity.
                            setResult(result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                            finish();
                        }
                    });
                }
            }).start();
        }
        return true;
    }
}
