package com.weltaza.astro.gui.filepanel;

/**
 * Serves only as a holder for the Mode enum and declares no methods to implement.
 */
public interface FilePanelModes {

    /**
     * Defines the choose modes for the file panel
     */
    public enum Mode {
        BROWSE, CREATE_SHORTCUT, CHOOSE_FILE, CHOOSE_LOCATION
    }

}
