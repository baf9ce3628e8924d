/*
 * Converts one Packable type to and from a JsonPacket for the registry.
 */
package com.weltaza.astro.json;

public interface JsonPacker<T extends Packable>
{
    JsonPacket pack( T t );


    T unpack( JsonPacket packet ) throws UnpackException;
}
