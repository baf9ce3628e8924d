package com.weltaza.astro.gui.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar from its current progress to the given one.
 */
public class ProgressAnimation extends Animation {

	private final ProgressBar progressBar;
	private final int from;
	private final int to;

	public ProgressAnimation(ProgressBar progressBar, int to) {
		this.progressBar = progressBar;
		this.from = progressBar.getProgress();
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
	}
}
