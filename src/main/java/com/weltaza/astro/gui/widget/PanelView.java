/*
 * Panel controls: an action click listener, a progress toggle, and left and right offsets.
 */
package com.weltaza.astro.gui.widget;

import android.view.View;

public interface PanelView {

  void setOnActionClickListener(View.OnClickListener listener);

  void setShowProgress(boolean show);

  void setLeftOffset(float left);

  void setRightOffset(float right);
}
