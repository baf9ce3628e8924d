/*
 * A module entry that identifies itself by a ProviderType built from its own class. It maps the
 * single key "box" to BoxFileSystem, which handles the scheme of the same name.
 */
package com.weltaza.astro.module.box;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astro.filesystem.FileSystem;

import unnamed.AbstractModule;
import unnamed.ProviderType;

/**
 * Registers the "box" file system.
 */
public class BoxModule extends AbstractModule {
    public static final ProviderType TYPE = new ProviderType(BoxModule.class);

    @Override
    public ProviderType getType() {
        return TYPE;
    }

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
        return AbstractModule.ServiceMaps.single( "box", BoxFileSystem.class );
    }
}
