/*
 * A HashSet of Android Uris that can be packed. Its PACKER writes each Uri's string form into a
 * JSON array under "uri_set", and unpacking turns each string back into a Uri with Uri.parse,
 * collecting them into a new set. getTag returns the short key under which PackerRegistry lists
 * this packer.
 */
package com.weltaza.astro.json;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.AppLog;

public class UriSet extends HashSet<Uri> implements Packable
{
    /**
     * A raw anonymous JsonPacker, so pack accepts any Packable and casts it. Anything other than a
     * UriSet throws ClassCastException.
     */
    public static final JsonPacker<UriSet> PACKER = new JsonPacker()
    {
        public JsonPacket packSet( UriSet uriSet )
        {
            JsonPacket json = new JsonPacket();

            JsonArrayWrapper array = new JsonArrayWrapper();

            for ( Uri item : uriSet )
            {
                AppLog.debug( UriSet.class, "packJSON adding uri:", item.toString() );
                array.addString( item.toString() );
            }

            json.putArray( "uri_set", array );

            return json;
        }


        public UriSet unpackSet( JsonPacket json ) 
        {
            UriSet uriSet = new UriSet();
            uriSet.clear();

            // A missing or non-array "uri_set" falls back to an empty wrapper, which gives an
            // empty set. Null entries are skipped below.
            JsonArrayWrapper uriSetJson = json.getArray( "uri_set", new JsonArrayWrapper(  ) );
            
            for ( int i = 0; i < uriSetJson.size(); i++ )
            {
                String item = uriSetJson.getString( i, null );
                if ( item != null )
                {
                    uriSet.add( Uri.parse( item ) );
                }
            }
            
            return uriSet;
        }


        @Override
        public JsonPacket pack( Packable packable )
        {
            return packSet( (UriSet)packable );
        }


        @Override
        public UriSet unpack( JsonPacket json )
        {
            return unpackSet( json );
        }
    };


    @Override
    public String getTag()
    {
        return "UriSet";
    }


    public ArrayList<String> asList()
    {
        ArrayList<String> uriList = new ArrayList<String>();
        size();
        // HashSet order is unspecified, so the list may not follow insertion order.
        for(Uri uri : this)
            uriList.add(uri.toString());
        return uriList;
    }
}
