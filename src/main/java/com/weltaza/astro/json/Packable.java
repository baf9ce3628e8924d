/*
 * Marks objects whose getTag names the registry packer that serializes them.
 */
package com.weltaza.astro.json;

public interface Packable
{
    public String getTag();
}
