/*
 * Turns Packables into tagged JsonPackets and back, using the packers in PackerRegistry. Packing
 * looks up the packer by tag, lets it fill a packet, then stores the tag under "_CLASSTAG".
 * Unpacking reads that key, or takes a tag from the caller, and hands the packet to the packer
 * registered for it. The string entry points first parse the text and require a JSON object at the
 * top level.
 */
package com.weltaza.astro.json;

import com.google.common.base.Preconditions;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JsonPacking
{
    public static JsonPacket pack( Packable item )
    {
        return packWithTag( item, item.getTag() );
    }


    public static JsonPacket packWithTag( Packable item, String tag )
    {
        // An unregistered tag yields null rather than an exception, so callers must check the
        // result.
        JsonPacker<?> packer = PackerRegistry.packers.get( tag );
        if ( packer != null )
        {
            // Unchecked cast: the packer receives whatever item is passed, so a mismatched item
            // fails inside that packer's own cast.
            JsonPacket packet = ( ( JsonPacker<Packable> ) packer ).pack( item );
            // Written after the packer has filled the packet, so it replaces any _CLASSTAG the
            // packer set itself.
            packet.putString( "_CLASSTAG", tag );
            return packet;
        }
        return null;
    }


    public static Packable unpackString( String json ) throws UnpackException
    {
        JsonPacket jsonPacket = parsePacket( json );
        return unpack( jsonPacket );
    }


    public static Packable unpackTagged( String json, String nameSuffix ) throws UnpackException
    {
        JsonPacket jsonPacket = parsePacket( json );
        // nameSuffix is used as the whole registry key, and any _CLASSTAG in the text is ignored.
        return unpackWithTag( jsonPacket, nameSuffix );
    }


    public static Packable unpack( JsonPacket json ) throws UnpackException
    {
        final String classTag = json.getString( "_CLASSTAG", null );
        if ( classTag == null )
        {
            throw new UnpackException( "No unpack tag found.  json:" + json.toString() );
        }
        else
        {
            return unpackWithTag( json, classTag );
        }
    }


    public static Packable unpackWithTag( JsonPacket json, String classTag ) throws UnpackException
    {
        final JsonPacker<?> packer = PackerRegistry.packers.get( classTag );
        if ( packer != null )
        {
            return packer.unpack( json );
        }
        else
        {
            throw new UnpackException( "No packer found for tag " + classTag );
        }
    }


    public static JsonPacket parsePacket( String string ) throws UnpackException
    {
        final Object parsed = JSONValue.parse( string );
        // Any parse result that is not a JSON object, such as a top-level array or a bare number,
        // is rejected here.
        if ( parsed instanceof JSONObject )
        {
            JsonPacket packet = new JsonPacket( ( JSONObject ) parsed );
            return packet;
        }
        else
        {
            throw new UnpackException( "String is not JSON" );
        }
    }


    /**
     * Parses a valid json string into a JSONObject.
     * 
     * @param json
     *            A valid JSON string
     * 
     * @return the parsed JsonObject
     */
    public static JSONObject parseJsonObject( String json )
    {
        final Object parsed = JSONValue.parse( json );
        // Unlike parsePacket, this method fails with IllegalArgumentException, and the message
        // includes the input text.
        Preconditions.checkArgument( parsed instanceof JSONObject, "Invalid json string: %s", json );
        return ( JSONObject ) parsed;
    }
}
