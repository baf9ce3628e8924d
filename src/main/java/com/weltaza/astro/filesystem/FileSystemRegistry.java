/*
 * Maps uri schemes to FileSystem providers and resolves uris to FileSource objects. Providers are
 * built lazily, one per scheme: the Guava LoadingCache calls FileSystemLoader, which looks up the
 * scheme's class in the map from AppConfig, creates it by reflection and hands it this registry.
 * getFile validates the uri, fetches the provider through getFileSystem and delegates to it. Each
 * constructor call publishes itself in the static instance field, which getInstance and
 * OperationSupport read.
 */
package com.weltaza.astro.filesystem;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.AppConfig;

import java.util.concurrent.ExecutionException;

import lombok.SneakyThrows;
import unnamed.AppLog;
import unnamed.FileExistsException;
import unnamed.InvalidUriException;
import unnamed.StorageHelper;
import unnamed.TaskExecutor;
import unnamed.TaskExecutors;

public final class FileSystemRegistry {

    /**
     * Overwritten by every constructor call, so the most recently built registry is the one
     * shared.
     */
    public static FileSystemRegistry instance;

    private final LoadingCache<String, FileSystem> cache;

    public final StorageHelper storageHelper;

    public final TaskExecutor taskExecutor;

    public final ASTRO astro;

    /**
     * Needs ASTRO.getInstance() to be ready, because the StorageHelper is built from its
     * application context. The cache is built before instance is assigned.
     */
    public FileSystemRegistry() {
        astro = ASTRO.getInstance();
        storageHelper = new StorageHelper(ASTRO.getInstance().getApplicationContext());
        taskExecutor = TaskExecutors.getDefault();
        cache = buildCache(AppConfig.getFileSystemClasses());
        instance = this;
    }

    public static FileSystemRegistry getInstance() {
        if (instance == null) {
            // The constructor assigns instance itself, so the new object is not kept here.
            new FileSystemRegistry();
        }
        return instance;
    }

    @SneakyThrows
    public FileSource getFile(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            throw new InvalidUriException(uri);
        }

        String scheme = uri.getScheme();
        String uriString = uri.getAuthority();

        FileSystem fileSystem = getFileSystem(scheme);

        if (fileSystem == null) {
            throw new FileExistsException();
        }

        return fileSystem.getFile(uri);
    }

    /**
     * Repeated calls for one scheme return the same cached provider. An unknown scheme gives a
     * FileExistsException from the loader, which is rethrown as is. Any other checked cause, such
     * as a failed reflective instantiation, is rethrown by Throwables.propagate wrapped in a
     * RuntimeException. A null scheme fails with NullPointerException from checkNotNull.
     */
    @SneakyThrows
    public final FileSystem getFileSystem(String scheme) {
        try {
            return cache.get(Preconditions.checkNotNull(scheme));
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            AppLog.debug(this, cause);
            Throwables.propagateIfInstanceOf(cause, FileExistsException.class);
            // Propagate all other causes of ExecutionException besides FileExistsException
            AppLog.warn(this, "Exception besides UnsupportedException thrown, propogating exception");
            AppLog.debug(this, "Can't get filesystem for scheme:", scheme);
            throw Throwables.propagate(cause);
        }
    }

    /**
     * Returns the {@link FileSystem} registered for the scheme of the provided {@link Uri}.
     */
    final FileSystem getFileSystemForUri(Uri uri) throws FileExistsException {
        return getFileSystem(Preconditions.checkNotNull(uri).getScheme());
    }

    /**
     * No size limit or expiry is set, so each provider stays cached for the registry's lifetime.
     */
    final LoadingCache<String, FileSystem> buildCache(
            ImmutableMap<String, Class<? extends FileSystem>> allFileSystems) {
        return CacheBuilder.newBuilder().build(
                new FileSystemLoader(allFileSystems));
    }

    private final class FileSystemLoader extends CacheLoader<String, FileSystem> {
        final ImmutableMap<String, Class<? extends FileSystem>> classes;

        FileSystemLoader(ImmutableMap<String, Class<? extends FileSystem>> classes) {
            this.classes = classes;
        }

        /**
         * For a scheme missing from the map, this logs an error and throws FileExistsException.
         * newInstance needs an accessible no-argument constructor on the provider class.
         */
        public FileSystem createFileSystem(String scheme) throws IllegalAccessException,
                InstantiationException, FileExistsException {

            final Class<? extends FileSystem> fileSystemClass = classes.get(scheme);

            if (fileSystemClass == null) {
                AppLog.error(this, "Filesystem not found for ", scheme);
                throw new FileExistsException();
            }

            final FileSystem fileSystem = fileSystemClass.newInstance();
            fileSystem.setRegistry(FileSystemRegistry.this);
            return fileSystem;
        }

        @Override
        public FileSystem load(String key) throws IllegalAccessException, InstantiationException, FileExistsException {
            return createFileSystem(key);
        }
    }
}
