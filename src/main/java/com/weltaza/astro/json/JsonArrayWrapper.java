package com.weltaza.astro.json;

import unnamed.bib;
import unnamed.bid;

/**
 * Wraps an array from the JSON library used by JsonPacket, as opposed to the org.json types in
 * JsonObjectWrapper.
 */
public class JsonArrayWrapper
{
    final bib array;


    public JsonArrayWrapper()
    {
        this.array = new bib();
    }


    protected JsonArrayWrapper( bib array )
    {
        this.array = array;
    }


    public int size()
    {
        return array.size();
    }


    /**
     * Non-string elements are returned through toString(), so a number 5 reads as "5".
     */
    public String getString( int index, String defaultValue )
    {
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
        if ( o != null && o instanceof bid )
        {
            JsonPacket packet = new JsonPacket( ( bid ) o );
            return packet;
        }
        return defaultValue;
    }


    /**
     * A nested object must carry its own "_CLASSTAG"; without it unpack throws UnpackException
     * rather than returning the default.
     */
    public Packable getPackable( int index, Packable defaultValue ) throws UnpackException
    {
        Object o = array.get( index );
        if ( o != null && o instanceof bid )
        {
            JsonPacket packet = new JsonPacket( ( bid ) o );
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
        array.add( packet.jsonObject );
    }


    public void addEnum( Enum<?> item )
    {
        array.add( item.name() );
    }


    /**
     * Pack returns null when no packer is registered for the tag, so this line then throws
     * NullPointerException.
     */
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
