/*
 * Contract for a panel's display settings, adding view mode, icon size, visibility toggles and
 * JSON export to the ISort members. Every setter returns the options object, so calls can be
 * chained, as DirOptions does by returning itself.
 */
package com.weltaza.astro.gui.filepanel;

import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.preference.ViewPrefs.IconSizePref;
import com.weltaza.astro.preference.ViewPrefs.ViewMode;

public interface IPanelViewOptions extends ISort {

    public ViewMode getViewType();

    public IPanelViewOptions setViewType(ViewMode view);

    public IconSizePref getViewSize();

    public IPanelViewOptions setViewSize(IconSizePref viewSize);

    public boolean getShowThumbnails();

    public IPanelViewOptions setShowThumbnails(boolean showThumbnails);

    public boolean getShowFileDetails();

    public IPanelViewOptions setShowFileDetails(boolean showFileDetails);

    public boolean getShowFileExtensions();

    public IPanelViewOptions setShowFileExtensions(boolean showFileExtensions);

    public boolean getShowHiddenFiles();

    public IPanelViewOptions setShowHiddenFiles(boolean showHiddenFiles);

    /**
     * Gives the options as a JSON string; DirOptions.createFromJSON reads such a string back.
     */
    public String getViewOptionsAsJSON();
}
