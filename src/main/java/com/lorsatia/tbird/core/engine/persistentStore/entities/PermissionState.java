/*
 * Keeps one int state per Permission2 value in an array indexed by ordinal; setState accepts only
 * 0 or 1.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

public class PermissionState {
    private int[] states = new int[Permission2.values().length];

    public int getState(Permission2 permission2) {
        // A stored -1 reads as 0, and slots never set start at 0 from array initialization.
        return states[permission2.ordinal()] == -1 ? 0 : states[permission2.ordinal()];
    }

    public void setState(Permission2 permission2, int state) {
        switch (state) {
            case 0:
            case 1:
                states[permission2.ordinal()] = state;
                break;
            default:
                // Any other state, such as 2, throws IllegalArgumentException and leaves the slot
                // unchanged.
                throw new IllegalArgumentException();
        }
    }

    public void setEnabled(Permission2 permission2, int enabled) {
        // Any nonzero input, such as 5 or -1, is stored as 1.
        if (enabled != 0) {
            setState(permission2, 1);
        } else {
            setState(permission2, 0);
        }
    }
}
