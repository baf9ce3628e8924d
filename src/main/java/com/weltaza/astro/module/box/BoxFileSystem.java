/*
 * Resolves box uris to BoxFile objects and manages each account's OAuth token. The token is read
 * from the credential store as JSON, refreshed through BoxAuth when it is due, and the refreshed
 * pair is written back under the same key. The account is always the first path segment, so every
 * uri of one account shares one stored token. Logging out only removes that stored entry.
 */
package com.weltaza.astro.module.box;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.module.box.auth.BoxAuth;
import com.weltaza.astro.module.box.auth.BoxTokenResponse;

import java.util.List;

import unnamed.AccessDeniedException;
import unnamed.AppLog;
import unnamed.CredentialCorruptedException;

/**
 * File system for the "box" scheme: box://&lt;package&gt;/&lt;account&gt;/&lt;item&gt;…, the last
 * segment naming the item as "folder_&lt;id&gt;" or "file_&lt;id&gt;". Each account's token is stored
 * as BoxTokenResponse JSON in the credential store under "box:&lt;account&gt;".
 */
public class BoxFileSystem extends AccountFileSystem {

    public static final ImmutableSet<String> SCHEMES = ImmutableSet.of( "box" );

    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    @Override
    protected FileSource resolveUri( Uri uri ) {
        return new BoxFile( uri, this );
    }

    public static String getAccountName( Uri uri ) {
        List<String> pathSegments = uri.getPathSegments();
        return pathSegments.size() > 0 ? pathSegments.get( 0 ) : null;
    }

    static String credentialKey( Uri uri ) {
        return "box:" + getAccountName( uri );
    }

    /**
     * The access token of the uri's account, refreshed through its refresh token when it is due
     * or when forceNew is set.
     *
     * @throws AccessDeniedException when no usable token is stored, so the user has to sign in.
     */
    public String getAccessToken( Uri uri, boolean forceNew ) throws AccessDeniedException {
        String key = credentialKey( uri );
        BoxTokenResponse token = null;
        try {
            Optional<String> json = resolver.taskExecutor.getPassword( key );
            // An empty stored string counts as no token, the same as an absent entry.
            if ( json.isPresent() && !json.get().isEmpty() ) {
                token = BoxTokenResponse.PACKER.unpack( JsonPacket.parse( json.get() ) );
            }
        } catch ( CredentialCorruptedException | UnpackException | RuntimeException e ) {
            AppLog.debug( this, "Credentials for ", uri, " are unreadable" );
        }
        if ( token == null || token.access_token == null ) {
            throw new AccessDeniedException( uri );
        }
        // Without forceNew, a token that is not yet due is returned with no network call.
        if ( !forceNew && !token.shouldRefresh() ) {
            return token.access_token;
        }
        BoxTokenResponse newToken = BoxAuth.refresh( token.refresh_token );
        if ( newToken == null ) {
            // The old access token is tried once more; a failing call then asks for a new sign-in.
            return token.access_token;
        }
        // The refreshed pair is stored before it is returned, so the next call starts from the new
        // refresh token and receive time.
        resolver.taskExecutor.savePassword( key, JsonPacking.pack( newToken ).toString(), true );
        return newToken.access_token;
    }

    /**
     * Signs the uri's account out by dropping its stored token.
     */
    @Override
    public boolean logOutAccount( Uri uri ) {
        resolver.taskExecutor.removePassword( credentialKey( uri ) );
        return true;
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }
}
