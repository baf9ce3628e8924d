package com.weltaza.astro.module.box;

import android.content.Intent;
import android.net.Uri;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.module.box.auth.BoxAuth;
import com.weltaza.astro.module.box.auth.BoxAuthRequest;
import com.weltaza.astro.module.box.auth.BoxTokenResponse;
import com.weltaza.astro.module.box.auth.MeResponse;

import unnamed.AnalyticsEvent;
import unnamed.AppLog;
import unnamed.AstroDatabaseHelper;
import unnamed.CloudAccountJob;
import unnamed.LocationConstants;
import unnamed.MimeType;
import unnamed.MobilePlatformsManager;
import unnamed.NewLocationFragment;
import unnamed.OAuthActivity;
import unnamed.OAuthAuthenticator;
import unnamed.SearchShortcut;
import unnamed.ShortcutManager;
import unnamed.UriShortcutFilter;

/**
 * Runs the Box OAuth sign-in in a WebView and saves the account as a location shortcut, as
 * NewOnedriveLocationActivity does for OneDrive.
 */
public class NewBoxLocationActivity extends OAuthActivity {

    static final String AUTHORIZE_URL = "https://account.box.com/api/oauth2/authorize";
    static final String REDIRECT_URL = "http://localhost/box_oauth";

    @Override
    public OAuthAuthenticator createAuthenticator() {
        return new OAuthAuthenticator() {
            @Override
            public String getAuthorizationUrl() {
                return Uri.parse( AUTHORIZE_URL ).buildUpon()
                        .appendQueryParameter( "response_type", "code" )
                        .appendQueryParameter( "client_id", "YOUR_CLIENT_ID" )
                        .appendQueryParameter( "redirect_uri", REDIRECT_URL )
                        .build().toString();
            }

            @Override
            public boolean isRedirect( String url ) {
                // A prefix match, so the redirect still counts with its query string, for example
                // REDIRECT_URL followed by "?code=...".
                return url.startsWith( REDIRECT_URL );
            }

            @Override
            public Intent authenticate( Uri redirect ) {
                String code = redirect.getQueryParameter( "code" );
                // A redirect without a code, such as a refused sign-in, skips the token request;
                // the log then shows Box's "error" parameter.
                BoxTokenResponse token = code != null ? BoxAuth.fetchToken( code ) : null;
                if ( token == null ) {
                    AppLog.warn( NewBoxLocationActivity.class, "Box sign-in returned no token: ", redirect.getQueryParameter( "error" ) );
                    return null;
                }
                try {
                    MeResponse me = BoxAuth.fetchMe( new BoxAuthRequest( token.access_token ) );
                    // The user id becomes the account segment, so every later box uri of this
                    // account maps to the same stored token.
                    Uri boxUri = Uri.EMPTY.buildUpon()
                            .scheme( "box" )
                            .authority( ASTRO.getInstance().getPackageName() )
                            .appendPath( me.id )
                            .build();

                    // "box:" plus the user id is the key that BoxFileSystem.credentialKey derives
                    // from this account's uris, where getAccessToken looks the token up.
                    JobDispatcher.startJob( ASTRO.getInstance(), new CloudAccountJob.CloudAccountParams(
                            "box:" + me.id, JsonPacking.pack( token ).toString() ), null );

                    final SearchShortcut locationShortcut = new SearchShortcut(
                            LocationConstants.ShortcutType.NAV_LOCATIONS,
                            LocationConstants.ShortcutType.CLOUD,
                            LocationConstants.ShortcutType.ACCOUNT );
                    locationShortcut.setLabelName( me.name );
                    locationShortcut.setIconType( LocationTypes.LocationType.BOX );
                    locationShortcut.setType( MimeType.DIR_PLAIN.toString() );
                    locationShortcut.setUri( boxUri );
                    locationShortcut.setEditable( false );
                    locationShortcut.applyDefaults( FilePanelModes.Mode.BROWSE );

                    MobilePlatformsManager.getInstance().logEventWithLocation( AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "Box" );

                    // The shortcut database is written on the main thread; an older entry for the
                    // same account is replaced.
                    ASTRO.getInstance().post( new Runnable() {
                        @Override
                        public void run() {
                            ShortcutManager.deleteShortcuts( new UriShortcutFilter( locationShortcut.getUri() ) );
                            ShortcutManager.insertShortcut( locationShortcut, AstroDatabaseHelper.getInstance().getWritableDatabase(), true );
                            // BoxUtil's default cloud entry sets this same key to true in its
                            // extras.
                            if ( getIntent().getBooleanExtra( "show_file_panel", false ) ) {
                                NewLocationFragment.launch( NewBoxLocationActivity.this, locationShortcut );
                            }
                        }
                    } );
                    // The result carries the new account's uri; the posted shortcut write may not
                    // have run yet when it is returned.
                    return new Intent().setData( boxUri );
                } catch ( Exception e ) {
                    AppLog.error( NewBoxLocationActivity.class, e, "Box sign-in failed" );
                    return null;
                }
            }
        };
    }
}
