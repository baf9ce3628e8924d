/*
 * Passes each touch event to a GestureDetector and a ScaleGestureDetector, which share one
 * listener. setListener must be called before events count: until then onTouchEvent returns false.
 */
package com.weltaza.astro.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.weltaza.astro.ASTRO;

/**
 * Feeds touch events to a tap/scroll/fling detector and a pinch detector, both reporting to one
 * listener. The listener may be swapped with setListener.
 */
public class GestureController {

	/**
	 * Answers every gesture with false; subclasses override the ones they handle.
	 */
	public static class NoOpGestureListener extends GestureDetector.SimpleOnGestureListener
			implements ScaleGestureDetector.OnScaleGestureListener {

		/**
		 * Returning false from onScaleBegin makes the detector ignore the rest of that pinch, so
		 * onScale is reached only when a subclass overrides onScaleBegin.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	/**
	 * Every call builds fresh detectors from the application context, so a gesture in progress is
	 * dropped when the listener changes.
	 */
	public void setListener(NoOpGestureListener listener) {
		gestureDetector = new GestureDetector(ASTRO.getAppContext(), listener);
		gestureDetector.setOnDoubleTapListener(listener);
		scaleDetector = new ScaleGestureDetector(ASTRO.getAppContext(), listener);
	}

	/**
	 * True when either detector used the event; false while no listener is set.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors are set together, so testing one also covers scaleDetector.
		if (gestureDetector == null) {
			return false;
		}
		// Results are stored first so that both detectors always see the event; a direct `a || b`
		// would skip the gesture detector once the pinch consumed the event.
		final boolean scaled = scaleDetector.onTouchEvent(event);
		final boolean handled = gestureDetector.onTouchEvent(event);
		return scaled || handled;
	}
}
