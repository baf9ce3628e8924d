/*
 * Extends the org.json wrapper with a second object, types, that records a short type code for
 * each key written by the overriding putters. The codes travel with the data. toString inserts the
 * table under "_TYPES" before serializing, and parse or the protected constructor lift it out
 * again so that keys() and get see only the data. getType reads a key's code back as a JsonType.
 * The overriding putters catch and log JSONException rather than throwing it.
 */
package com.weltaza.astro.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;

public class TypedJsonObject extends JsonObjectWrapper
{
    public enum JsonType
    {
        /**
         * fromCode scans in declaration order, so "L", which both LONG and LIST use, resolves to
         * LONG.
         */
        STRING( "S" ), STRING_ARRAY( "SA" ), STRING_LIST( "SL" ), INT( "I" ), INT_ARRAY( "IA" ), LONG( "L" ), LONG_ARRAY( "LA" ), BOOLEAN(
                                                                                                                                             "B" ), BOOLEAN_ARRAY( "BA" ), MAP(
                                                                                                                                                                               "M" ), LIST(
                                                                                                                                                                                           "L" ), ENUM(
                                                                                                                                                                                                         "E" ), JSONABLE(
                                                                                                                                                                                                                         "J" ), UNKNOWN(
                                                                                                                                                                                                                                         "" );

        public String code;


        JsonType( String s )
        {
            code = s;
        }


        /**
         * Null or an unmatched code such as "X" gives UNKNOWN rather than an exception.
         */
        public static JsonType fromCode( String code )
        {
            if ( code == null )
            {
                return UNKNOWN;
            }
            for ( JsonType t : values() )
            {
                if ( code.equals( t.code ) )
                {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Maps each key to its code, and is kept apart from jsonObject until toString merges it in.
     */
    JSONObject types;


    public static TypedJsonObject parse( String json ) throws JSONException
    {
        // Malformed text, or text whose top level is not an object, throws JSONException from
        // org.json.
        final JSONObject jsonObject = new JSONObject( json );
        final TypedJsonObject typedObject = new TypedJsonObject( jsonObject );
        return typedObject;
    }


    public TypedJsonObject()
    {
        super();
        types = new JSONObject();
    }


    protected TypedJsonObject( JSONObject jsonObject )
    {
        super( jsonObject );
        // Type codes travel with the values under "_TYPES"; split them off again
        try
        {
            // An absent "_TYPES" makes getJSONObject throw, and the catch starts an empty table,
            // so untyped JSON still loads. The remove changes the object that was passed in.
            types = jsonObject.getJSONObject( "_TYPES" );
            jsonObject.remove( "_TYPES" );
        }
        catch ( JSONException e )
        {
            types = new JSONObject();
        }
    }


    @Override
    public void putString( String id, String value )
    {
        try
        {
            // The code goes under the same key as the value, so the two tables stay keyed alike.
            types.put( id, JsonType.STRING.code );
            super.putString( id, value );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
    }


    @Override
    public void putStringArray( String id, String[] value )
    {
        try
        {
            types.put( id, JsonType.STRING_ARRAY.code );
            super.putStringArray( id, value );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
    }


    @Override
    public void putStringArrayList( String id, ArrayList<String> value )
    {
        try
        {
            types.put( id, JsonType.STRING_LIST.code );
            super.putStringArrayList( id, value );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
    }


    @Override
    public void putBoolean( String id, Boolean value )
    {
        try
        {
            types.put( id, JsonType.BOOLEAN.code );
            super.putBoolean( id, value );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
    }


    @Override
    public void putIntArray( String id, int[] value )
    {
        try
        {
            types.put( id, JsonType.INT_ARRAY.code );
            super.putIntArray( id, value );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
    }


    @Override
    public void putLongArray( String id, long[] value )
    {
        try
        {
            types.put( id, JsonType.LONG_ARRAY.code );
            super.putLongArray( id, value );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
    }


    @Override
    public void putNumber( String id, Number value )
    {
        try
        {
            // Only a Long gets LONG. Every other Number, such as a Double 2.5 or an Integer 7, is
            // tagged INT.
            if ( value instanceof Long )
            {
                types.put( id, JsonType.LONG.code );
            }
            else
            {
                types.put( id, JsonType.INT.code );
            }
            // Writes straight to jsonObject, which has the same effect as the inherited putNumber.
            jsonObject.put( id, value );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
    }


    public JsonType getType( String id ) throws JSONException
    {
        // types.getString throws JSONException for a key with no recorded code, such as one from
        // JSON parsed without "_TYPES".
        return JsonType.fromCode( types.getString( id ) );
    }


    @Override
    public String toString()
    {
        try
        {
            // Inserts the table into the data object itself. After this call, keys() and get also
            // see "_TYPES", and each later call replaces it with the current table.
            jsonObject.put( "_TYPES", types );
        }
        catch ( JSONException e )
        {
            AppLog.debug( TypedJsonObject.class, e );
        }
        return jsonObject.toString();
    }
}
