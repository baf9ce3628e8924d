/*
 * Contract that each module implements to contribute file-system schemes, job error listeners,
 * shortcut actions and its type tag.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;

public interface ModuleProvider {

    ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses();

    ImmutableSet<JobErrorListener<?>> getJobs();

    ImmutableSet<ProviderAction> getShortcuts();

    ProviderType getType();
}
