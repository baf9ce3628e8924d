/*
 * Runs the OneDrive sign-in inside a WebView and turns its outcome into a saved cloud location.
 * onResume loads the authorize URL, and the WebViewClient checks each finished page. When the
 * desktop redirect page arrives, it reads the fragment or query, then on a background thread
 * exchanges an authorization code for tokens, looks up the account, starts a CloudAccountJob with
 * the packed tokens and builds a shortcut. Shortcut storage and launching are posted through
 * ASTRO.getInstance().post. Failures finish the activity, with a toast when the token or account
 * step fails, and page load errors open a retry dialog.
 */
package com.weltaza.astro.module.one_drive;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.module.one_drive.api.MeRequest;
import com.weltaza.astro.module.one_drive.api.MeResponse;
import com.weltaza.astro.module.one_drive.api.OneDriveClient;
import com.weltaza.astro.module.one_drive.oauth.AuthorizeRequest;
import com.weltaza.astro.module.one_drive.oauth.AuthorizeResponse;
import com.weltaza.astro.module.one_drive.oauth.GrantType;
import com.weltaza.astro.module.one_drive.oauth.RefreshTokenRequest;
import com.weltaza.astro.module.one_drive.oauth.TokenRequest;
import com.weltaza.astro.module.one_drive.oauth.TokenResponse;
import com.weltaza.astro.util.UriUtils;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

import java.io.IOException;

import unnamed.CloudAccountJob;
import unnamed.ComponentShortcutFilter;
import unnamed.AnalyticsEvent;
import unnamed.AstroActivity;
import unnamed.AstroDatabaseHelper;
import unnamed.AppLog;
import unnamed.BaseAppCompatActivity;
import unnamed.DialogController;
import unnamed.ConnectionFailedDialog;
import unnamed.ResultListener;
import unnamed.UriCauseException;
import unnamed.LocationConstants;
import unnamed.MimeType;
import unnamed.MobilePlatformsManager;
import unnamed.NewLocationFragment;
import unnamed.SearchShortcut;
import unnamed.ShortcutManager;
import unnamed.UriShortcutFilter;

public class NewOnedriveLocationActivity extends BaseAppCompatActivity
        implements ResultListener {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Set by onReceivedError and cleared on retry; while true, the authorize page stays hidden
     * even after it finishes loading.
     */
    private boolean loadFailed;

    /**
     * Builds the authorize URL that onResume and a retry load.
     */
    private AuthorizeRequest authRequest = new AuthorizeRequest();
    /**
     * Replaced in onCreate by the intent extra, which defaults to false when absent.
     */
    private boolean showFilePanel = true;

    /**
     * startLaunchForResult becomes the show_file_panel extra; the activity is started plainly, not
     * for a result.
     */
    public static void start(AstroActivity cda, boolean startLaunchForResult) {
        cda.startActivity(createIntent(startLaunchForResult));
    }

    /**
     * Built on the application instance and flagged to stay out of the recent tasks list.
     */
    public static Intent createIntent(boolean showFilePanel) {
        return new Intent(ASTRO.getInstance(), NewOnedriveLocationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra("show_file_panel", showFilePanel);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_auth);

        webView = (WebView) findViewById(R.id.wv_main);
        progressBar = (ProgressBar) findViewById(R.id.wv_progress);

        progressBar.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The WebView stores no form data or passwords typed into the sign-in page.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        // Removing all cookies means the sign-in page sees no session left from an earlier visit.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        webView.setWebViewClient(new OnedriveWebViewClient());

        showFilePanel = getIntent().getBooleanExtra("show_file_panel", false);
    }

    private class OnedriveWebViewClient extends WebViewClient {

        /**
         * Set on the first arrival at the redirect page; a later arrival finishes the activity
         * instead of processing the result again.
         */
        boolean done = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        /**
         * The default handler cancels the load on an SSL error, so such pages fail rather than
         * load.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler,
                                       SslError error) {
            AppLog.debug(this, "onReceivedSslError error: ", error);
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLog.debug(this, "onPageFinished ", url);

            progressBar.setVisibility(View.GONE);

            // The WebView becomes visible only for the authorize page, and only when no load error
            // occurred.
            if (url.startsWith(AuthorizeRequest.loginUrl() + "/authorize") && !loadFailed) {
                view.setVisibility(View.VISIBLE);
            }

            // Every page except the desktop redirect page stops here, because only the redirect
            // carries the sign-in result.
            if (!url.startsWith("https://login.live.com/oauth20_desktop.srf")) {
                return;
            }

            if (done) {
                finish();
                return;
            }

            done = true;

            Uri uri = Uri.parse(url);

            boolean hasFragment = uri.getFragment() != null;
            boolean hasQueryParameters = uri.getQuery() != null;
            // A redirect with neither a fragment nor a query holds no result, so sign-in is
            // abandoned.
            boolean doFailed = !hasFragment && !hasQueryParameters;

            if(doFailed) {
                finish();
                return;
            }

            // A fragment carries token fields; an error field, or a token missing access_token or
            // token_type, ends sign-in.
            if (hasFragment) {
                JsonPacket queryParams = UriUtils.getFragmentParams(uri);
                if (queryParams.getString("error", null) != null) {
                    finish();
                    return;
                }

                TokenResponse tokenResponse = null;
                try {
                    tokenResponse = (TokenResponse) JsonPacking.unpackWithTag(queryParams, "TokenResponse");
                } catch (UnpackException e) {
                    AppLog.debug(OnedriveWebViewClient.class, e);
                }

                if (tokenResponse == null || tokenResponse.access_token == null || tokenResponse.token_type == null) {
                    finish();
                    return;
                }
            }

            // A query carries an authorization code, and an error field there also ends sign-in.
            if (hasQueryParameters) {

                if (UriUtils.getQueryParams(uri).getString("error", null) != null) {
                    finish();
                    return;
                }

                AuthorizeResponse ar = null;
                try {
                    ar = (AuthorizeResponse) JsonPacking.unpackWithTag(UriUtils.getQueryParams(uri), "AuthorizeResponse");
                } catch (UnpackException e) {
                    AppLog.debug(OnedriveWebViewClient.class, e);
                }
                AppLog.verbose(this, "SDAUTH hasQueryParameters AuthorizeResponse ", ar != null);

                // Without a code, the page is left open and nothing more happens.
                if (ar == null || ar.code == null) {
                    return;
                }

                AppLog.debug(this, "AUTHORIZE RESPONSE received");

                // The code is exchanged using the same redirect uri that delivered it.
                final TokenRequest tokenRequest = new TokenRequest();
                tokenRequest.code = ar.code;
                tokenRequest.redirect_uri = "https://login.live.com/oauth20_desktop.srf";
                tokenRequest.grant_type = GrantType.AUTHORIZATION_CODE;

                // Network calls run on a new thread, so the WebView callback returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final TokenResponse tokenResponse = tokenRequest.execute();
                        // execute gives null when the exchange fails, as on a network error.
                        if (tokenResponse == null) {
                            signInFailed();
                            return;
                        }

                        final RefreshTokenRequest refreshRequest = new RefreshTokenRequest();
                        refreshRequest.redirect_uri = tokenRequest.redirect_uri;
                        refreshRequest.refresh_token = tokenResponse.refresh_token;
                        refreshRequest.execute();

                        AppLog.debug(this, "TOKEN RESPONSE received");
                        AppLog.debug(this, "TOKEN RESPONSE 2 received");

                        try {
                            final MeResponse mer = OneDriveClient.getMe(new MeRequest(tokenResponse.access_token));

                            AppLog.info("ME RESPONSE ", JsonPacking.pack(mer).toString());

                            // The location uri has scheme onedrive, the app package as authority
                            // and the account id as its only path segment.
                            Uri odUri = Uri.EMPTY.buildUpon()
                                    .scheme("onedrive")
                                    .authority(ASTRO.getInstance().getPackageName())
                                    .appendPath(mer.id)
                                    .build();

                            // The account id and the whole token response, packed to JSON, are
                            // handed to CloudAccountJob.
                            JobDispatcher.startJob(ASTRO.getInstance(), new CloudAccountJob.CloudAccountParams(mer.id, JsonPacking.pack(tokenResponse).toString()), null);

                            // The shortcut is tagged as a navigation, cloud and account location,
                            // labelled with the account name and made non-editable.
                            SearchShortcut locationShortcut = new SearchShortcut(
                                    LocationConstants.ShortcutType.NAV_LOCATIONS,
                                    LocationConstants.ShortcutType.CLOUD,
                                    LocationConstants.ShortcutType.ACCOUNT
                            );

                            locationShortcut.setLabelName(mer.name);
                            locationShortcut.setIconType(LocationTypes.LocationType.ONEDRIVE);
                            locationShortcut.setHomeIcon(LocationTypes.LocationType.IC_ONE_DRIVE);
                            locationShortcut.setType(MimeType.DIR_PLAIN.toString());
                            locationShortcut.setUri(odUri);
                            locationShortcut.setEditable(false);
                            locationShortcut.applyDefaults(FilePanelModes.Mode.BROWSE);

                            MobilePlatformsManager.getInstance().logEventWithLocation(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "OneDrive");

                            // Shortcut storage and launching happen in the posted runnable, not on
                            // this worker thread.
                            ASTRO.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any shortcut pointing at this sign-in activity, and any
                                    // earlier shortcut for the same account uri, are removed
                                    // first, so adding an account again leaves a single entry.
                                    ShortcutManager.deleteShortcuts(new ComponentShortcutFilter(NewOnedriveLocationActivity.class));
                                    ShortcutManager.deleteShortcuts(new UriShortcutFilter(locationShortcut.getUri()));

                                    long id = ShortcutManager.insertShortcut(locationShortcut, AstroDatabaseHelper.getInstance().getWritableDatabase(), true);

                                    // -1 means the insert failed; the shortcut then keeps no
                                    // database id but can still be launched.
                                    if (id != -1) {
                                        locationShortcut.setDatabaseId(id);
                                    }

                                    // The file panel opens only when the intent asked for it.
                                    if(showFilePanel) {
                                        NewLocationFragment.launch(NewOnedriveLocationActivity.this, locationShortcut);
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // Each failure in the account lookup or packing ends in signInFailed.
                            AppLog.debug(NewOnedriveLocationActivity.class, e);
                            signInFailed();
                        } catch (UnpackException e) {
                            AppLog.debug(NewOnedriveLocationActivity.class, e);
                            signInFailed();
                        } catch (OneDriveUri e) {
                            AppLog.error(NewOnedriveLocationActivity.class, e, "Error trying to authenticate");
                            signInFailed();
                        }
                    }
                }).start();

            }
        }

        /**
         * Marks the load as failed, hides the page and shows a connection-failed dialog whose
         * answer returns through onResult.
         */
        @Override
        public void onReceivedError(final WebView view, int errorCode,
                                    String description, String failingUrl) {
            loadFailed = true;
            view.setVisibility(View.INVISIBLE);

            AppLog.verbose(this, "onReceivedError ", errorCode, " ", description, " ", failingUrl);

            ConnectionFailedDialog errorDialog = ConnectionFailedDialog.newInstance(null, new UriCauseException(Uri.parse(failingUrl)));
            errorDialog.setResultListener(NewOnedriveLocationActivity.this);
            errorDialog.show(getSupportFragmentManager(), "tag");
        }
    }

    /**
     * Tells the user that the account could not be fetched and closes the sign-in.
     */
    private void signInFailed() {
        // The toast and finish both run in the posted runnable, since this is called from the
        // token worker thread.
        ASTRO.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewOnedriveLocationActivity.this, R.string.connection_failed, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Positive retries by clearing the failure flag and loading the authorize URL again; Negative
     * closes the activity, and other tags or buttons are ignored.
     */
    @Override
    public void onResult(String tag, DialogController.ButtonType buttonType) {
        switch (tag) {
            case "NoConnection": {
                switch (buttonType) {
                    case Positive:
                        loadFailed = false;
                        progressBar.setVisibility(View.VISIBLE);
                        webView.loadUrl(authRequest.build().toString());
                        break;
                    case Negative:
                        finish();
                        break;
                }
            }
            break;
        }
    }

    /**
     * Loads the authorize URL on every resume, so returning to the activity restarts sign-in from
     * its first page.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.forceLayout();

        webView.loadUrl(authRequest.build().toString());
    }

}
