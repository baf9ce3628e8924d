/*
 * Image view that lets the user pan, pinch-zoom, double-tap and fling a picture by editing its own
 * matrix, which reaches the screen through setImageMatrix or an animation. Each layout change and
 * each new drawable refits the image, centred and scaled to fit, once the view has a frame.
 * Gestures from a GestureController then translate or scale the matrix, and clampToBounds keeps
 * part of the image over the view centre. Refits and double-taps animate through MatrixAnimator
 * and flings run through FlingRunner's Scroller; both step by reposting themselves on the
 * application handler.
 */
package com.weltaza.astro.tools.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.Scroller;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.gui.GestureController;
import com.weltaza.astro.gui.MatrixAnimation;

import unnamed.AppLog;

public class PictureView extends AppCompatImageView {
	public static interface SwipeListener {
		public boolean onSwipe(PictureView view, float velocityX, float velocityY);
	}

	static final Interpolator ZOOM_INTERPOLATOR = new AccelerateDecelerateInterpolator();

	final GestureController gestureDetector = new GestureController();
	final RectF drawableBounds;
	final RectF scrollBounds;
	final GestureHandler gestureHandler = new GestureHandler();
	/**
	 * Current horizontal scale of the drawable; fitImage sets it from the fitted matrix, and pinch
	 * and double-tap change it.
	 */
	float scale;
  /**
   * Set by MatrixAnimator while it runs; onTouchEvent drops every touch meanwhile.
   */
  boolean animating = false;
	SwipeListener swipeListener;

	/**
	 * Becomes true after the first setFrame; fitting is skipped before then because the view has
	 * no size.
	 */
	boolean laidOut = false;
	/**
	 * True only right after fitImage; clampToBounds clears it, so any pan or zoom marks the image
	 * as no longer fitted.
	 */
	boolean fitted = false;

	final Matrix matrix = new Matrix();
	final Matrix inverseMatrix = new Matrix();
	/**
	 * Shared buffer returned by mapTouchPoint; each call overwrites it, so read the values before
	 * the next call.
	 */
	final float[] points = new float[2];
	final float[] values = new float[9];

	final FlingRunner flinger = new FlingRunner();

	public PictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The MATRIX scale type is needed for setImageMatrix to take effect; all three
		// constructors repeat this setup.
		setScaleType(ScaleType.MATRIX);
		gestureDetector.setListener(gestureHandler);
		drawableBounds = new RectF();
		scrollBounds = new RectF();
		scale = 1f;
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureDetector.setListener(gestureHandler);
		drawableBounds = new RectF();
		scrollBounds = new RectF();
		scale = 1f;
	}

	public PictureView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gestureDetector.setListener(gestureHandler);
		drawableBounds = new RectF();
		scrollBounds = new RectF();
		scale = 1f;
	}

	public void setSwipeListener(SwipeListener listener) {
		swipeListener = listener;
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
    if (animating)
      return false;

		return gestureDetector.onTouchEvent(event);
	}

	@Override protected boolean setFrame(int l, int t, int r, int b) {
		final boolean changed = super.setFrame(l, t, r, b);
		laidOut = true;

		// Refits only when the frame actually changed, which discards any zoom or pan.
		if (changed)
			fitImage(false);

		return changed;
	}

	@Override public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Before the first layout this does nothing, and setFrame fits the image later.
		fitImage(false);
	}

	// Always writes the drawable's on-screen bounds into drawableBounds
	void computeDrawableBounds(RectF rect) {
		final Drawable drawable = getDrawable();

		if (drawable == null)
			return;

		// Starts from the intrinsic size and maps it through the current matrix into view
		// coordinates.
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		drawableBounds.set(0, 0, width, height);

		matrix.mapRect(drawableBounds);
	}

	// Collapses the rect onto the center point of the content area
	void fillViewCenter(RectF rectF) {
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();

		final float cx = width / 2f;
		final float cy = height / 2f;

		rectF.left = cx;
		rectF.right = cx;

		rectF.top = cy;
		rectF.bottom = cy;
	}

	// Translates the image so that it always covers the view's center point
	void clampToBounds() {
		fitted = false;

		if (getDrawable() == null || !laidOut)
			return;

		computeDrawableBounds(drawableBounds);
		fillViewCenter(scrollBounds);

		float dx = 0f;

		// scrollBounds is a single point, so the image may move until one of its edges reaches the
		// view centre. Example: with the centre at x 500 and the image's left edge at 600, dx is
		// -100, which puts that edge on the centre.
		if (drawableBounds.left > scrollBounds.left) {
			dx = scrollBounds.left - drawableBounds.left;
		}

		else if (drawableBounds.right < scrollBounds.right) {
			dx = scrollBounds.right - drawableBounds.right;
		}

		float dy = 0f;

		if (drawableBounds.top > scrollBounds.top) {
			dy = scrollBounds.top - drawableBounds.top;
		}

		else if (drawableBounds.bottom < scrollBounds.bottom) {
			dy = scrollBounds.bottom - drawableBounds.bottom;
		}

		// Only the matrix changes here; callers push it with setImageMatrix or an animation.
		if (dx != 0 || dy != 0)
			matrix.postTranslate(dx, dy);
	}

	void fitImage(boolean animate) {
		final Drawable drawable = getDrawable();

		if (drawable == null || !laidOut) {
			return;
		}

		final int iw = drawable.getIntrinsicWidth();
		final int ih = drawable.getIntrinsicHeight();
		final int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		final int vh = getHeight() - getPaddingTop() - getPaddingBottom();

		drawableBounds.set(0, 0, iw, ih);
		scrollBounds.set(0, 0, vw, vh);

		// CENTER scales evenly to fit and centres the image. Example: a 2000x1000 image in a
		// 1000x800 area gets scale 0.5, is drawn 1000x500 and is shifted down 150.
		matrix.setRectToRect(drawableBounds, scrollBounds, Matrix.ScaleToFit.CENTER);
		matrix.getValues(values);
		scale = values[Matrix.MSCALE_X];

		// When animating, matrix already holds the target, and the animation starts from the
		// matrix now on screen.
		if (animate)
			animateToMatrix();

		else
			setImageMatrix(matrix);

		// This is set even while the fit animation is still running.
		fitted = true;
	}

	void animateToMatrix() {
		AppLog.debug(this, "Animating...");

		final MatrixAnimator animator = new MatrixAnimator(getImageMatrix(), matrix);
		animator.setDuration(500L);
		animator.setInterpolator(ZOOM_INTERPOLATOR);
		animator.start();
	}

	class MatrixAnimator extends MatrixAnimation implements Runnable {

		final Handler handler = ASTRO.getInstance().getHandler();
		Transformation transformation = new Transformation();

		public MatrixAnimator(Matrix start, Matrix stop) {
			super(start, stop);
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
		}

		@Override public void start() {
			super.startNow();
      animating = true;

			AppLog.debug(this, "Starting animation");

			handler.post(this);
		}

		/**
		 * Each step applies the interpolated matrix and reposts itself while getTransformation
		 * reports more to do; the last step only clears animating.
		 */
		@Override public void run() {
			final long currentTime = AnimationUtils.currentAnimationTimeMillis();
			final boolean continuing = getTransformation(currentTime, transformation);

			if (continuing) {
				setImageMatrix(transformation.getMatrix());

        handler.post(this);
			}

			else {
				AppLog.debug(this, "Finished animating");
				animating = false;
			}
		}
	};

	class FlingRunner implements Runnable {

		int lastX;
		int lastY;
		final Handler handler = ASTRO.getInstance().getHandler();
		final Scroller scroller = new Scroller(getContext());

		public void fling(float velocityX, float velocityY) {
			AppLog.verbose(this, "fling - velocityX: ", velocityX, " velocityY: ", velocityY);

			computeDrawableBounds(drawableBounds);
			fillViewCenter(scrollBounds);

			final int x = (int) drawableBounds.left;
			final int y = (int) drawableBounds.top;

			AppLog.verbose(this, "drawable bounds: ", drawableBounds);
			AppLog.verbose(this, "scroll bounds: ", scrollBounds);

			// The left edge may travel from the centre minus the image width up to the centre,
			// which matches clampToBounds. Example: centre 500 and width 3000 give minX -2500 and
			// maxX 500.
			final int minX = (int) (scrollBounds.right - (drawableBounds.right - drawableBounds.left));
			final int maxX = (int) scrollBounds.left;

			final int minY = (int) (scrollBounds.bottom - (drawableBounds.bottom - drawableBounds.top));
			final int maxY = (int) scrollBounds.top;

			// Velocities are divided by four to slow the fling.
			scroller.fling(x, y, (int) (velocityX / 4), (int) (velocityY / 4), minX, maxX, minY, maxY);

			lastX = x;
			lastY = y;

			handler.post(this);
		}

		public void stop() {
			// The next posted step then finds the scroller finished and stops reposting.
			scroller.forceFinished(true);
		}

		public void scrollStep() {
			if (scroller.computeScrollOffset()) {
				final int x = scroller.getCurrX();
				final int y = scroller.getCurrY();
				// The scroller gives absolute positions, so only the change since the last step is
				// added to the matrix.
				final int dx = x - lastX;
				final int dy = y - lastY;

				matrix.postTranslate(dx, dy);
				setImageMatrix(matrix);

				lastX = x;
				lastY = y;

        handler.post(this);
			}
		}

		@Override public void run() {
			scrollStep();
		}
	};

	class GestureHandler extends GestureController.NoOpGestureListener {
		boolean downHit;

		@Override public boolean onDown(MotionEvent e) {
			AppLog.debug(this, "onDown");

			// Any new touch stops a running fling.
			flinger.stop();

			// A drag is claimed only when the image is zoomed and the touch starts on the picture,
			// so a fitted image leaves the drag unclaimed.
			if (!fitted && isPointOnImage(e.getX(), e.getY())) {
				AppLog.debug(this, "Down even is in picture, setting down event");

				downHit = true;
				return true;
			}

			downHit = false;
			return false;
		}

		@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (downHit) {
				// Scroll distances are the old position minus the new one, so they are negated for
				// the image to follow the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				clampToBounds();

				setImageMatrix(matrix);
				return true;
			}

			return false;
		}

		@Override public boolean onDoubleTap(MotionEvent e) {
			if (fitted) {
				// The tap is mapped into drawable coordinates, which is the pivot preScale
				// expects. Example: a fitted scale of 0.5 becomes 2.5.
				final float[] points = mapTouchPoint(e.getX(), e.getY(), true);
				final float scale = PictureView.this.scale * 5f;

				PictureView.this.scale = scale;
				matrix.preScale(5f, 5f, points[0], points[1]);
				clampToBounds();
        animateToMatrix();
			}

			else {
				fitImage(true);
			}

			return true;
		}

		@Override public boolean onScale(ScaleGestureDetector detector) {
			final Drawable drawable = getDrawable();

			if (drawable == null)
				return true;

			final float scaleFactor = detector.getScaleFactor();

			// A factor of 0.1 or less is ignored and the event is left unconsumed.
			if (scaleFactor > .1f) {
				final float MIN_SCALE = .5f;
				final float MAX_SCALE = 10f;

				// The total scale is clamped to 0.5..10 and only the ratio is applied. Example:
				// scale 8 with factor 1.5 gives 12, clamped to 10, so the adjustment is 1.25.
				final float newScale = Math.max(MIN_SCALE, Math.min(scale * scaleFactor, MAX_SCALE));
				final float adjustment = newScale / scale;

				// At a limit, newScale equals scale and the matrix is left untouched.
				if (newScale != scale) {
					scale = newScale;
					final float[] points = mapTouchPoint(detector.getFocusX(), detector.getFocusY(), true);
					matrix.preScale(adjustment, adjustment, points[0], points[1]);
					clampToBounds();
					setImageMatrix(matrix);
				}

				return true;
			}

			return false;
		}

		@Override public boolean onScaleBegin(ScaleGestureDetector detector) {

			// A pinch starts only when its focus lies on the picture.
			return isPointOnImage(detector.getFocusX(), detector.getFocusY());
		}

		@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean consumed = false;

			// A zoomed image pans with the fling. The swipe listener is told in either case, and
			// the fling counts as consumed if either of them uses it.
			if (!fitted) {
				flinger.fling(velocityX, velocityY);
				consumed = true;
			}

			if (swipeListener != null) {
				consumed |= swipeListener.onSwipe(PictureView.this, velocityX, velocityY);
			}

			return consumed;
		}
	};

	boolean isPointOnImage(float x, float y) {
		final Drawable drawable = getDrawable();

		if (drawable == null)
			return false;

		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();

		final float[] points = mapTouchPoint(x, y, true);
		x = points[0];
		y = points[1];

		// The comparisons are strict, so a point on the drawable's edge counts as outside.
		return x > 0 && y > 0 && x < width && y < height;
	}

	float[] mapTouchPoint(float x, float y, boolean inverse) {
		points[0] = x;
		points[1] = y;

		// With inverse set, view coordinates are mapped to drawable coordinates; otherwise
		// drawable coordinates are mapped to view coordinates.
		if (inverse) {
			matrix.invert(inverseMatrix);
			inverseMatrix.mapPoints(points);
		}

		else {
			matrix.mapPoints(points);
		}

		return points;
	}
}
