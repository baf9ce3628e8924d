/*
 * Wraps a json-simple JSONArray so packed data can be read by index with fallbacks, and appended
 * to as strings, enum names, nested packets or registry-packed Packables. JsonPacket reaches the
 * package-visible array field directly through getArray and putArray. getPackable and addPackable
 * route elements through JsonPacking, so those elements carry their class tag.
 */
package com.weltaza.astro.json;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JsonArrayWrapper
{
    final JSONArray array;


    public JsonArrayWrapper()
    {
        this.array = new JSONArray();
    }


    /**
     * Wraps the given array itself, so appends here also change the packet it came from.
     */
    protected JsonArrayWrapper( JSONArray array )
    {
        this.array = array;
    }


    public int size()
    {
        return array.size();
    }


    public String getString( int index, String defaultValue )
    {
        // JSONArray is a list, so an index outside 0..size()-1 throws IndexOutOfBoundsException
        // instead of returning the default. Only a stored null takes the default, and a number 3
        // comes back as "3".
        Object value = array.get( index );
        if ( value == null )
        {
            return defaultValue;
        }
        else
        {
            return value.toString();
        }
    }


    public JsonPacket getPacket( int index, JsonPacket defaultValue )
    {
        Object o = array.get( index );
        if ( o != null && o instanceof JSONObject )
        {
            JsonPacket packet = new JsonPacket( ( JSONObject ) o );
            return packet;
        }
        return defaultValue;
    }


    public Packable getPackable( int index, Packable defaultValue ) throws UnpackException
    {
        Object o = array.get( index );
        if ( o != null && o instanceof JSONObject )
        {
            JsonPacket packet = new JsonPacket( ( JSONObject ) o );
            // The element must hold a _CLASSTAG key, or JsonPacking.unpack throws UnpackException
            // instead of returning the default.
            return JsonPacking.unpack( packet );
        }
        return defaultValue;
    }


    public void addString( String value )
    {
        array.add( value );
    }


    public void addPacket( JsonPacket packet )
    {
        // Adds the packet's own object, not a copy, so later puts on that packet show up in this
        // array.
        array.add( packet.jsonObject );
    }


    public void addEnum( Enum<?> item )
    {
        array.add( item.name() );
    }


    public void addPackable( Packable packable )
    {
        JsonPacket packet = JsonPacking.pack( packable );
        array.add( packet.jsonObject );
    }


    @Override
    public String toString()
    {
        return array.toString();
    }
}
