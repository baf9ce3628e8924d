/*
 * Wraps a json-simple JSONObject as the unit the packing code reads and writes. Typed getters
 * return the caller's default when a key is missing or holds the wrong kind of value. Putters
 * store strings, booleans, numbers, enum names, nested packets and arrays. Nested objects are
 * rewrapped as JsonPacket on read. Packable values go through JsonPacking, which writes or reads
 * the "_CLASSTAG" key that selects a packer from PackerRegistry.
 */
package com.weltaza.astro.json;

import java.util.HashSet;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JsonPacket
{
    final JSONObject jsonObject;


    public static JsonPacket parse( String json )
    {
        // The parse result is cast unchecked, so JSON whose top level is not an object fails here
        // with ClassCastException. JsonPacking.parsePacket throws UnpackException in that case.
        JSONObject jsonObject = ( JSONObject ) JSONValue.parse( json );
        JsonPacket packet = new JsonPacket( jsonObject );
        return packet;
    }


    public JsonPacket()
    {
        this.jsonObject = new JSONObject();
    }


    protected JsonPacket( JSONObject jsonObject )
    {
        this.jsonObject = jsonObject;
    }


    public String getString( String id, String defaultValue )
    {
        // An absent key and an explicit null both take the default. Any other value becomes its
        // toString, so a stored true gives "true".
        Object value = jsonObject.get( id );
        if ( value == null )
        {
            return defaultValue;
        }
        else
        {
            return value.toString();
        }
    }


    public boolean getBoolean( String id, boolean defaultValue )
    {
        Object value = jsonObject.get( id );
        // Only a real Boolean counts, so the string "true" yields defaultValue.
        if ( value == null || !( value instanceof Boolean ) )
        {
            return defaultValue;
        }
        else
        {
            return ( ( Boolean ) value ).booleanValue();
        }
    }


    public Number getNumber( String id, Number defaultValue )
    {
        Object value = jsonObject.get( id );
        if ( value == null || !( value instanceof Number ) )
        {
            return defaultValue;
        }
        else
        {
            return ( Number ) value;
        }
    }


    public JsonPacket getPacket( String id, JsonPacket defaultValue )
    {
        Object o = jsonObject.get( id );
        // The returned packet shares the nested object, so puts on it change this packet too.
        if ( o != null && o instanceof JSONObject )
        {
            JsonPacket packet = new JsonPacket( ( JSONObject ) o );
            return packet;
        }
        return defaultValue;
    }


    public JsonArrayWrapper getArray( String id, JsonArrayWrapper defaultValue )
    {
        Object o = jsonObject.get( id );
        if ( o != null && o instanceof JSONArray )
        {
            JsonArrayWrapper packet = new JsonArrayWrapper( ( JSONArray ) o );
            return packet;
        }
        return defaultValue;
    }


    public Enum<?> getEnum( String key, Enum<?> defaultValue )
    {
        // The default is required because its declaring class is the enum type that the stored
        // name is looked up in.
        if ( defaultValue == null )
        {
            throw new NullPointerException( "Default enum can not be null" );
        }
        String value = getString( key, null );
        if ( value == null )
        {
            return defaultValue;
        }
        try
        {
            // valueOf throws IllegalArgumentException when the name matches no constant, for
            // example "RED" against an enum with only ON and OFF, and the catch turns that into
            // defaultValue. getDeclaringClass is used rather than getClass so that constants with
            // their own bodies still resolve.
            Enum<?> enumValue = Enum.valueOf( defaultValue.getDeclaringClass(), value );
            if ( enumValue == null )
            {
                return defaultValue;
            }
            else
            {
                return enumValue;
            }
        }
        catch ( Exception e )
        {
            return defaultValue;
        }
    }


    public Packable getPackable( String id, Packable defaultValue ) throws UnpackException
    {
        Object o = jsonObject.get( id );
        if ( o != null && o instanceof JSONObject )
        {
            JsonPacket packet = new JsonPacket( ( JSONObject ) o );
            // Unpacks by the nested object's own _CLASSTAG. A nested object without one throws
            // UnpackException rather than returning the default.
            return JsonPacking.unpack( packet );
        }
        return defaultValue;
    }


    public void putString( String id, String value )
    {
        jsonObject.put( id, value );
    }


    public void putBoolean( String id, Boolean value )
    {
        jsonObject.put( id, value );
    }


    public void putNumber( String id, Number value )
    {
        jsonObject.put( id, value );
    }


    public void putPacket( String id, JsonPacket packet )
    {
        // Stores the other packet's object itself, not a copy.
        jsonObject.put( id, packet.jsonObject );
    }


    public void putArray( String id, JsonArrayWrapper packet )
    {
        jsonObject.put( id, packet.array );
    }


    public void putEnum( String key, Enum<?> value )
    {
        jsonObject.put( key, value.name() );
    }


    public void putPackable( String key, Packable item )
    {
        // pack returns null when no packer is registered for item.getTag(), and in that case this
        // line throws NullPointerException.
        JsonPacket packet = JsonPacking.pack( item );
        jsonObject.put( key, packet.jsonObject );
    }


    public Set<String> keySet()
    {
        Set<String> keySet = new HashSet<String>();
        // json-simple's JSONObject is a raw Map, so each key is converted to a String into a new
        // set. Changing the returned set does not touch the packet.
        for ( Object key : jsonObject.keySet() )
        {
            keySet.add( key.toString() );
        }
        return keySet;
    }


    @Override
    public String toString()
    {
        return jsonObject.toString();
    }
}
