package com.weltaza.astro.gui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view from opaque to transparent.
 */
public class FadeOutAnimation extends AlphaAnimation {

	public FadeOutAnimation() {
		super(1f, 0f);
	}

	/**
	 * A listener that only needs the end of the animation.
	 */
	public abstract static class OnEndListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
