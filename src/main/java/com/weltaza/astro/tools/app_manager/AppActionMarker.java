/*
 * Marker interface with no members, implemented by AppRestoreJob.
 */
package com.weltaza.astro.tools.app_manager;

public interface AppActionMarker {
}
