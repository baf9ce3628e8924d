/*
 * Read, write and execute permissions, with NONE as an empty immutable set.
 */
package com.weltaza.astro.filesystem;

import com.google.common.collect.ImmutableSet;

public enum Permission2 {
    READ,
    WRITE,
    EXECUTE;

    public static final ImmutableSet<Permission2> NONE = ImmutableSet.of();
}
