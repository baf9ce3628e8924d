/*
 * Gives module providers empty defaults for file systems, job error listeners and shortcut
 * actions, so a subclass overrides only what it contributes and must still supply getType. The
 * static helpers build the immutable set and map types that those overrides return.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;

public abstract class AbstractModule implements ModuleProvider {

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
        return ImmutableMap.of();
    }

    @Override
    public ImmutableSet<JobErrorListener<?>> getJobs() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<ProviderAction> getShortcuts() {
        return ImmutableSet.of();
    }

    /**
     * Collects the listeners in argument order; a listener equal to one already added is kept
     * once, and no arguments gives an empty set.
     */
    public static final ImmutableSet<JobErrorListener<?>> union(JobErrorListener<?>... jobs) {
        final ImmutableSet.Builder<JobErrorListener<?>> sb = ImmutableSet.builder();
        for (JobErrorListener<?> job : jobs) {
            sb.add(job);
        }
        return sb.build();
    }

    public static final class ServiceMaps {
        public static final ImmutableMap.Builder<String, Class<? extends FileSystem>> builder() {
            return ImmutableMap.builder();
        }

        /**
         * Builds a one-entry scheme map, such as "facebook" mapped to its file-system class.
         */
        public static final ImmutableMap<String, Class<? extends FileSystem>> single(String scheme, Class<? extends FileSystem> clazz) {
            return builder().put(scheme, clazz).build();
        }
    }
}
