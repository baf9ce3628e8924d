/*
 * Wraps an org.json JSONObject, the library TypedJsonObject builds on, to store strings, booleans,
 * numbers and arrays of strings, ints, longs and booleans under string keys. Array putters copy a
 * Java array or list element by element into a new JSONArray. Array getters copy a stored
 * JSONArray back into a new array or list of the same length. The strict getters pass on
 * JSONException when a key is missing or holds the wrong type, while getInt and getNumber log it
 * and return the caller's default.
 */
package com.weltaza.astro.json;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;

public class JsonObjectWrapper
{
    /**
     * Read and written directly by TypedJsonObject, which adds its type table here when
     * serializing.
     */
    final JSONObject jsonObject;


    public JsonObjectWrapper()
    {
        this.jsonObject = new JSONObject();
    }


    protected JsonObjectWrapper( JSONObject jsonObject )
    {
        this.jsonObject = jsonObject;
    }


    public void putStringArray( String id, String[] value ) throws JSONException
    {
        JSONArray array = new JSONArray();
        // A null array throws NullPointerException in this loop, and an empty one stores an empty
        // JSON array under id.
        for ( String item : value )
        {
            array.put( item );
        }
        jsonObject.put( id, array );
    }


    public void putStringArrayList( String id, ArrayList<String> value ) throws JSONException
    {
        JSONArray array = new JSONArray();
        int size = value.size();
        for ( int i = 0; i < size; i++ )
        {
            array.put( value.get( i ) );
        }
        jsonObject.put( id, array );
    }


    public String[] getStringArray( String id ) throws JSONException
    {
        // Any JSONException from the lookup or from one element ends the copy and propagates, so a
        // partly filled array is never returned.
        JSONArray array = jsonObject.getJSONArray( id );
        int size = array.length();
        String[] value = new String[ size ];
        for ( int i = 0; i < size; i++ )
        {
            value[ i ] = array.getString( i );
        }

        return value;
    }


    public ArrayList<String> getStringArrayList( String id ) throws JSONException
    {
        JSONArray array = jsonObject.getJSONArray( id );
        int size = array.length();
        ArrayList<String> value = new ArrayList<String>();
        for ( int i = 0; i < size; i++ )
        {
            value.add( array.getString( i ) );
        }

        return value;
    }


    public boolean[] getBooleanArray( String id ) throws JSONException
    {
        JSONArray array = jsonObject.getJSONArray( id );
        int size = array.length();
        boolean[] value = new boolean[ size ];
        for ( int i = 0; i < size; i++ )
        {
            value[ i ] = array.getBoolean( i );
        }

        return value;
    }


    public void putIntArray( String id, int[] value ) throws JSONException
    {
        JSONArray array = new JSONArray();
        for ( int item : value )
        {
            array.put( item );
        }
        jsonObject.put( id, array );
    }


    public int[] getIntArray( String id ) throws JSONException
    {
        JSONArray array = jsonObject.getJSONArray( id );
        int size = array.length();
        int[] value = new int[ size ];
        for ( int i = 0; i < size; i++ )
        {
            value[ i ] = array.getInt( i );
        }

        return value;
    }


    public void putLongArray( String id, long[] value ) throws JSONException
    {
        JSONArray array = new JSONArray();
        for ( long item : value )
        {
            array.put( item );
        }
        jsonObject.put( id, array );
    }


    public long[] getLongArray( String id ) throws JSONException
    {
        JSONArray array = jsonObject.getJSONArray( id );
        int size = array.length();
        long[] value = new long[ size ];
        for ( int i = 0; i < size; i++ )
        {
            value[ i ] = array.getLong( i );
        }

        return value;
    }


    public String getString( String id ) throws JSONException
    {
        return jsonObject.getString( id );
    }


    public boolean getBoolean( String id ) throws JSONException
    {
        return jsonObject.getBoolean( id );
    }


    public int getInt( String id, int defaultValue )
    {
        try
        {
            // org.json's get throws JSONException for a missing key, and the catch below turns
            // that into the default. So the default covers both an absent key and a value of
            // another type.
            Object value = jsonObject.get( id );
            // Only a boxed Integer qualifies. A Long or Double returns defaultValue rather than
            // being narrowed.
            if ( value != null && value instanceof Integer )
            {
                return ( Integer ) value;
            }
            else
            {
                return defaultValue;
            }
        }
        catch ( JSONException e )
        {
            AppLog.debug( JsonPacket.class, e );
            return defaultValue;
        }
    }


    public Number getNumber( String id, Number defaultValue )
    {
        try
        {
            Object value = jsonObject.get( id );
            // Any Number subclass is returned as stored, with no conversion, so a Long stays a
            // Long.
            if ( value != null && value instanceof Number )
            {
                return ( Number ) value;
            }
            else
            {
                return defaultValue;
            }
        }
        catch ( JSONException e )
        {
            AppLog.debug( JsonPacket.class, e );
            return defaultValue;
        }
    }


    public void putString( String id, String value ) throws JSONException
    {
        jsonObject.put( id, value );
    }


    public void putBoolean( String id, Boolean value ) throws JSONException
    {
        jsonObject.put( id, value );
    }


    public void putNumber( String id, Number value ) throws JSONException
    {
        jsonObject.put( id, value );
    }


    /**
     * Iterates the wrapped object's keys. On a TypedJsonObject after toString, these include
     * "_TYPES".
     */
    public Iterator<String> keys()
    {
        return jsonObject.keys();
    }


    /**
     * Returns the raw stored value, such as a JSONArray for an array key, and throws JSONException
     * for a missing key.
     */
    public Object get( String id ) throws JSONException
    {
        return jsonObject.get( id );
    }
}
