/*
 * The hosting activity implements two callbacks: one reports an action mode opening or closing,
 * the other switches action mode availability for each screen.
 */
package com.weltaza.astro.gui.widget;

/**
 * Implemented by the activity that hosts selection fragments; told when a fragment's action mode
 * is shown (finished false) or closed (finished true).
 */
public interface ActionModeListener {

  void onActionModeToggled(boolean finished);

  /** A screen without selections turns the action mode off when it comes to the front. */
  void setActionModeEnabled(boolean enabled);
}
