package com.weltaza.astro.module.one_drive;

import android.net.Uri;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.module.one_drive.oauth.RefreshTokenRequest;
import com.weltaza.astro.module.one_drive.oauth.TokenResponse;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.HttpConstants;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.util.List;

import unnamed.AppLog;
import unnamed.CredentialCorruptedException;
import unnamed.ShortcutManager;
import unnamed.UriShortcutFilter;

/**
 * File system for the "onedrive" scheme; each account's OAuth token is stored as JSON in the
 * credential store under the account name.
 */
public class OneDriveProvider extends AccountFileSystem {

    public static final ImmutableSet<String> SCHEMES = ImmutableSet.of( "onedrive" );

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    @Override
    protected FileSource resolveUri( Uri uri ) {
        AppLog.debug( this, "Create File:", uri );
        return new OneDriveFile( uri, this );
    }

    /**
     * Get the access token for the uri's account, refreshing it from the stored refresh token if it is due.
     *
     * @return The access token
     * @throws OneDriveUri Throws this exception if no usable credentials are stored.
     */
    public String getAccessToken( Uri uri ) throws OneDriveUri {
        return fetchAccessToken( uri, false );
    }

    /**
     * Get the access token for the uri's account, refreshing it from the stored refresh token if it is due.
     *
     * @param forceNew when true, forces a new access token to be fetched.
     * @return The access token
     * @throws OneDriveUri Throws this exception if no usable credentials are stored.
     */
    public String fetchAccessToken( Uri uri, boolean forceNew ) throws OneDriveUri {
        String accountName = getAccountName( uri );
        Optional<String> optionalJson;
        try {
            // A corrupted entry is treated like a missing one after clearing it, so the caller is
            // asked to reauthorize.
            optionalJson = resolver.taskExecutor.getPassword( accountName );
        } catch ( CredentialCorruptedException e ) {
            AppLog.debug( this, "Credentials for ", uri, " are corrupted!" );
            if ( isAccountUri( uri ) ) {
                ShortcutManager.deleteShortcuts( new UriShortcutFilter( uri ) );
                ViewPrefs.getInstance().removeSearchTarget( uri );
            }

            // accountName is null when the uri has no path segments; the literal "null" key is
            // used then.
            resolver.taskExecutor.removePassword( accountName != null ? accountName : "null" );
            optionalJson = Optional.absent();
        }

        // Without stored credentials the user has to explicitly reauthorize.
        if ( !optionalJson.isPresent() ) {
            throw new OneDriveUri( uri );
        }

        TokenResponse token = null;
        try {
            token = (TokenResponse) JsonPacking.unpackString( optionalJson.get() );
        } catch ( UnpackException e ) {
            AppLog.debug( OneDriveProvider.class, e );
        }

        // We need to re-authorize if the credentials could not be read.
        if ( token == null ) {
            throw new OneDriveUri( uri );
        }

        // The stored token is returned unchanged unless it is due for refresh or a new one is
        // forced.
        if ( !TokenResponse.shouldRefresh( token ) && !forceNew ) {
            return token.access_token;
        }

        // Refresh the access token
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.redirect_uri = "https://login.live.com/oauth20_desktop.srf";
        request.refresh_token = token.refresh_token;

        // A refreshed token replaces the stored one, so its new refresh token is used next time.
        TokenResponse newToken = request.execute();
        if ( newToken != null ) {
            resolver.taskExecutor
                    .savePassword( accountName, JsonPacking.pack( newToken ).toString(), true );
            return newToken.access_token;
        } else {
            // We couldn't refresh using the old refresh token, clear
            // everything.
            resolver.taskExecutor.removePassword( accountName );
            // We didn't get back a new token, try to use the old one.
            return token.access_token;
        }
    }

    static String getItemId( Uri uri ) {
        return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
    }

    public static String getAccountName( Uri uri ) {
        List<String> pathSegments = uri.getPathSegments();
        return pathSegments.size() > 0 ? pathSegments.get( 0 ) : null;
    }

    @Override
    public boolean logOutAccount( Uri uri ) {
        // Returns true only when the logout request answers 200; any IOException yields false.
        boolean loggedOut = false;
        try {
            ShortcutManager.saveLocationWithRelated(
                    OneDriveUtils.createNavLocation( System.currentTimeMillis() ), "onedrive:///", uri );
            String accountName = getAccountName( uri );
            if ( resolver.taskExecutor.contains( accountName ) ) {
                // The stored credentials are overwritten with an empty string rather than removed.
                resolver.taskExecutor.savePassword( accountName, "", true );
            }

            Uri loginViewUri =
                    Uri.parse( "https://login.live.com/oauth20_logout.srf" ).buildUpon()
                            .appendQueryParameter( "client_id", "YOUR_ONEDRIVE_CLIENT_ID" )
                            .appendQueryParameter( "redirect_uri", "https://login.live.com/oauth20_desktop.srf" )
                            .build();

            GenericUrl requestUrl = new GenericUrl( loginViewUri.toString() );

            HttpRequestFactory requestFactory = HttpConstants.httpTransport.createRequestFactory();

            HttpRequest request = requestFactory.buildGetRequest( requestUrl );
            HttpResponse response = request.execute();

            if ( response.getStatusCode() == HttpStatus.SC_OK ) {
                loggedOut = true;
            }
            response.disconnect();
        } catch ( IOException e ) {
            AppLog.error( this, e, e.getMessage() );
        }
        return loggedOut;
    }

    private static boolean isAccountUri( Uri uri ) {
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        List<String> pathSegments = uri.getPathSegments();
        int numSegments = pathSegments != null ? pathSegments.size() : 0;

        return scheme != null &&
                scheme.equals( "onedrive" ) &&
                ( authority == null || !authority.equals( ASTRO.getInstance().getPackageName() ) ) &&
                ( numSegments < 1 );
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }
}
