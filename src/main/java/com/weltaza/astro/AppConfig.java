/*
 * Builds the app's module registry at startup. registerModules creates each listed ModuleProvider
 * class through its no-argument constructor and stores it by its ProviderType. It also collects
 * each provider's shortcut actions into the static lists. registerJobs and getFileSystemClasses
 * read the registered providers, so they must run after registerModules; before that they see an
 * empty map. All state is static and shared across the process.
 */
package com.weltaza.astro;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.module.box.BoxModule;
import com.weltaza.astro.module.dropbox.DropboxModule;
import com.weltaza.astro.module.google.DriveFields;
import com.weltaza.astro.module.one_drive.OneDriveModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import unnamed.AppLog;
import unnamed.ModuleProvider;
import unnamed.ProviderAction;
import unnamed.ProviderType;
import unnamed.FacebookModule;
import unnamed.FtpModule;
import unnamed.HttpProvider;
import unnamed.LocalProvider;
import unnamed.PictureFileSystemProvider;
import unnamed.SmbModule;
import unnamed.SftpPlugin;
import unnamed.ZipFileSystemModule;

/**
 * Collections of live objects which hook up modules with the application.
 */
public final class AppConfig {
    public static final Class<AppConfig> tag = AppConfig.class;
    /**
     * Shortcut actions of every registered module except the local-directory one, kept in
     * ascending priority order and re-sorted after each module is added.
     */
    public static final List<ProviderAction> items = new ArrayList<>();
    /**
     * Actions from the providers in sharedModuleClasses only, kept in registration order and never
     * sorted.
     */
    public static final List<ProviderAction> sharedItems = new ArrayList<>();

    /**
     * ImmutableSet keeps insertion order, so providers are created and their shortcuts appended in
     * the order listed below.
     */
    private static final Set<Class<? extends ModuleProvider>> moduleClasses;

    static {
        ImmutableSet.Builder<Class<? extends ModuleProvider>> moduleClassesBuilder = ImmutableSet.builder();
        moduleClassesBuilder.add(
                LocalProvider.class,
                FtpModule.class,
                SftpPlugin.class,
                ZipFileSystemModule.class,
                SmbModule.class,
                DriveFields.class,
                DropboxModule.class,
                BoxModule.class,
                OneDriveModule.class,
                PictureFileSystemProvider.class,
                FacebookModule.class,
                HttpProvider.class);
        moduleClasses = moduleClassesBuilder.build();
    }

    /**
     * Membership is checked against the provider's exact runtime class, so an instance of a
     * subclass would not match.
     */
    private static final Set<Class<? extends ModuleProvider>> sharedModuleClasses;

    static {
        ImmutableSet.Builder<Class<? extends ModuleProvider>> sharedModuleClassesBuilder = ImmutableSet.builder();
        sharedModuleClassesBuilder.add(
                FtpModule.class,
                SftpPlugin.class,
                SmbModule.class);
        sharedModuleClasses = sharedModuleClassesBuilder.build();
    }

    /**
     * Keyed by provider type; a second provider reporting the same type replaces the first.
     */
    private static ConcurrentMap<ProviderType, ModuleProvider> modulesById = Maps.newConcurrentMap();

    static void registerModules() {
        AppLog.debug(tag, "registerAllModules");
        for (Class<? extends ModuleProvider> clazz : moduleClasses) {
            try {
                // Needs an accessible no-argument constructor. Any failure is logged and rethrown
                // unchecked, which stops registration of the remaining classes.
                addModule(clazz.newInstance());
            } catch (Exception e) {
                AppLog.wtf(tag, e);
                Throwables.propagate(e);
            }
        }
    }

    private static void addModule(ModuleProvider provider) {
        modulesById.put(provider.getType(), provider);

        for (ProviderAction action : provider.getShortcuts()) {
            // Local-directory shortcuts are left out of both lists; only the title resource id is
            // compared.
            if (action.title != R.string.local_directory) {
                items.add(action);
                if (sharedModuleClasses.contains(provider.getClass()))
                    sharedItems.add(action);
            }
        }

        // Collections.sort is stable, so equal priorities keep insertion order; for example,
        // priorities 3, 1, 3 become 1, 3, 3 with the two 3s in their original order.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePriority((ProviderAction) o1, (ProviderAction) o2);
            }

            public int comparePriority(ProviderAction o1, ProviderAction o2) {
                if (o1.priority < o2.priority) {
                    return -1;
                }
                return o1.priority > o2.priority ? 1 : 0;
            }
        });
    }

    static void registerJobs() {
        AppLog.debug(tag, "runJobRegistration");
        // The concurrent map's iteration order is unspecified, so jobs are registered in no fixed
        // order.
        for (ModuleProvider provider : modulesById.values()) {
            for (JobErrorListener jer : provider.getJobs()) {
                ASTRO.getInstance().registerJob(jer);
            }
        }
    }

    public static final ImmutableMap<String, Class<? extends FileSystem>> getFileSystemClasses() {
        AppLog.debug(tag, "runFileSystemRegistration");
        ImmutableMap.Builder<String, Class<? extends FileSystem>> fileSystemClassesBuilder = ImmutableMap.builder();

        // ImmutableMap.Builder.build throws IllegalArgumentException if two providers supply the
        // same file system key.
        for (ModuleProvider provider : modulesById.values()) {
            fileSystemClassesBuilder.putAll(provider.getFilesystemClasses());
        }

        return fileSystemClassesBuilder.build();
    }
}
