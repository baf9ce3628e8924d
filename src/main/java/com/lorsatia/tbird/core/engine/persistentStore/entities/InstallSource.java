/*
 * Maps an install source code to a short label; codes 0, 3 and 5 share U/A, and any code not
 * listed gives an empty string.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

public final class InstallSource {
    public static String getLabel(int installSource) {
        String source = "";
        switch (installSource) {
            case 2:
                source = "System OEM";
                break;
            case 1:
                source = "System";
                break;
            case 0:
            case 3:
            case 5:
                source = "U/A";
                break;
            case 4:
                source = "Sideload";
                break;
        }
        return source;
    }
}
