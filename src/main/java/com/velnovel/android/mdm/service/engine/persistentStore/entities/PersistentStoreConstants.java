/*
 * Nested classes named after the store's entities, each holding an empty Column class; as shown,
 * they define no constants.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

public class PersistentStoreConstants
{
    public static class UpgradeMapping
    {
        public static class Column
        {
        }
    }

    public static class AppInstallationEvent
    {
        public static class Column
        {
        }
    }

    public static class ReporterCheckIn
    {
        public static class Column
        {
        }
    }
}
