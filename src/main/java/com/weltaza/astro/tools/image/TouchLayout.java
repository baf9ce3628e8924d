/*
 * Layout that passes each touch event to its listener before the normal dispatch to children, so
 * the listener also sees events that children consume.
 */
package com.weltaza.astro.tools.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchLayout extends RelativeLayout {
	OnTouchListener touchListener;

	public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchLayout(Context context) {
		super(context);
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		final boolean consumed = touchListener != null?
			touchListener.onTouch(this, ev):
				false;


		return super.dispatchTouchEvent(ev) || consumed;
	}

	/**
	 * The listener is kept here instead of being handed to View, so only dispatchTouchEvent calls
	 * it.
	 */
	@Override public void setOnTouchListener(OnTouchListener l) {
		touchListener = l;
	}
}
