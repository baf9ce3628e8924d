package com.weltaza.astro.gui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view from transparent to opaque.
 */
public class FadeInAnimation extends AlphaAnimation {

	public FadeInAnimation() {
		super(0f, 1f);
	}

	/**
	 * A listener that only needs the start of the animation.
	 */
	public abstract static class OnStartListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
