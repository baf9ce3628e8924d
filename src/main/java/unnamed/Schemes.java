/*
 * The set is captured when the class first loads, so this class must not be touched before the
 * modules register.
 */
package unnamed;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.AppConfig;

/**
 * The uri schemes some registered module has a file system for, read once the modules are
 * registered.
 */
public final class Schemes {

    public static final ImmutableSet<String> SUPPORTED_SCHEMES = AppConfig.getFileSystemClasses().keySet();

    private Schemes() {
    }
}
