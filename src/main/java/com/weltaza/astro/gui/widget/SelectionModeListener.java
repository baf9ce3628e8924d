/*
 * Adds one call to the inherited view-mode switching: setting the selection mode.
 */
package com.weltaza.astro.gui.widget;

/**
 * Implemented by the activity that hosts selection fragments: it shows the view-mode switch for
 * the fragment in front and reports taps on it.
 */
public interface SelectionModeListener extends ViewModeSwitcher {

  void setSelectionMode(ViewMode mode);
}
