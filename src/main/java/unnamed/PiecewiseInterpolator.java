/*
 * Interpolator that treats samples as evenly spaced values over 0 to 1 and blends neighbouring
 * samples linearly. Times outside that range are clamped to 0 and 1.
 */
package unnamed;

import android.view.animation.Interpolator;

abstract class PiecewiseInterpolator implements Interpolator
{
	protected PiecewiseInterpolator(float[] samples)
	{
		this.samples = samples;
		step = 1.0f / (samples.length-1);
	}
	
	@Override
	public float getInterpolation(float normalizedTime)
	{
		if(normalizedTime>=1.0f)
		{
			return 1.0f;
		}
		if(normalizedTime<=0.0f)
		{
			return 0.0f;
		}
		
		int lower = (int)( (samples.length-1)*normalizedTime );
		lower = Math.min(lower, samples.length-2);
		// Example: 5 samples give step 0.25; time 0.6 gives lower 2 and inset 0.4, so the value is
		// samples[2] plus 0.4 of the gap to samples[3].
		float inset = (normalizedTime - lower*step)/step;
		
		float value = samples[lower] + inset*(samples[lower+1]-samples[lower]);
		return value;
	}
	
	private final float[] samples;
	private final float step;

}
