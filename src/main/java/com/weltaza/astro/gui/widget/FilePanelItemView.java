/*
 * A RelativeLayout that ignores the standard setSelected call and changes its selected state only
 * through setItemSelected.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FilePanelItemView extends RelativeLayout {

  public FilePanelItemView(Context context) {
    super(context);
  }

  public FilePanelItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FilePanelItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setSelected(boolean selected) {
    // Ignored; selection changes only through setItemSelected
  }

  /**
   * Calls the superclass directly, past the no-op override above, so this is the one route to the
   * selected state.
   */
  public void setItemSelected(boolean selected) {
    super.setSelected(selected);
  }
}
