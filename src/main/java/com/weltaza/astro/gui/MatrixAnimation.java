/*
 * Animates a View's matrix by linear blending between two matrices captured at construction.
 */
package com.weltaza.astro.gui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a matrix from start to stop, blending each of the nine values by the interpolated time.
 */
public class MatrixAnimation extends Animation {

	/**
	 * The values are copied in the constructor, so later changes to the start or stop matrix do
	 * not affect a running animation.
	 */
	private final float[] startValues = new float[9];
	private final float[] stopValues = new float[9];
	/**
	 * One buffer is reused for every frame, so no array is allocated per frame.
	 */
	private final float[] values = new float[9];

	public MatrixAnimation(Matrix start, Matrix stop) {
		start.getValues(startValues);
		stop.getValues(stopValues);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		for (int i = 0; i < 9; i++) {
			// A linear blend: at time 0 it gives start, at 1 stop; a scale going from 1 to 3 reads
			// 2 at time 0.5.
			values[i] = startValues[i] + (stopValues[i] - startValues[i]) * interpolatedTime;
		}
		t.getMatrix().setValues(values);
	}
}
