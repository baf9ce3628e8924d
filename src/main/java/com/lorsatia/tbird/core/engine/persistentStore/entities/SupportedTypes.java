/*
 * Tells whether an event type code is reportable: only codes 1, 2, 3 and 6 are.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

public final class SupportedTypes {
    public static boolean isReportable(int eventType) {
        return eventType == 2 ||
               eventType == 6 ||
               eventType == 1 ||
               eventType == 3;
    }
}
