package com.weltaza.astro.json;

/**
 * An exception thrown if unpacking a packet fails.
 */
public class UnpackException extends Exception
{
    /**
     * Message only; no cause is chained.
     */
    public UnpackException( String s )
    {
        super( s );
    }
}
