/*
 * Non-instantiable static access to the app's package name through ASTRO.getInstance(), needing no
 * Context argument.
 */
package unnamed;

import com.weltaza.astro.ASTRO;

/**
 * Package name of the running app, for constants built before any Context is at hand.
 */
public final class AppPackageProvider {

    private AppPackageProvider() {}

    public static String getAppPackageName() {
        return ASTRO.getInstance().getPackageName();
    }
}
