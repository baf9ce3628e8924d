/*
 * Switches a view between grid and list display and takes a listener for view mode clicks; each
 * ViewMode keeps an int code that fromValue maps back.
 */
package com.weltaza.astro.gui.widget;

import android.view.View;

public interface ViewModeSwitcher {
  public enum ViewMode {
    NONE(-1),
    GRID(0),
    LIST(1);
    
    private int value;
    
    ViewMode(int value) {
      this.value = value;
    }
    
    public int getValue() {
      return value;
    }
    
    public static ViewMode fromValue(int value) {
      // Any code but 0 or 1, NONE's own -1 included, gives NONE.
      switch(value) {
      case 0:
        return GRID;
      case 1:
        return LIST;
      default:
        return NONE;
      }
    }
  }

  void setViewMode(ViewMode mode);
  void setOnViewModeClickListener(View.OnClickListener listener);
}
