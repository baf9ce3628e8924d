/*
 * Draws a rounded, mostly opaque gray box with a thin white outline behind its child views, and
 * hides itself two seconds after it is shown or touched. The delay runs on a Handler: onTouched
 * restarts it, showing the panel first when it is hidden, and hide fades the panel out over half a
 * second.
 */
package com.weltaza.astro.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import unnamed.AppLog;

public class TransparentPanel extends LinearLayout {

	private Paint innerPaint, borderPaint;
	private final boolean initialized;
	
	public TransparentPanel(Context context) {
		super(context);
		initialized = true;
		init();
	}
	
	public TransparentPanel(Context context, AttributeSet attributes) {
		super(context, attributes);
		initialized = true;
		init();
	}
	
	private void init() {
		innerPaint = new Paint();
		innerPaint.setARGB(225, 75, 75, 75); //gray
		innerPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		// Handler() binds to the looper of the thread that builds the view, and the hide task runs
		// on that thread.
		handler = new Handler();
		hideTask = new Runnable() {
			@Override
			public void run() { hide(); }
		};

		// Don't schedule an auto-hide unless we are currently visible.
		if(getVisibility() == View.VISIBLE)
			scheduleAutoHide();
	}
	
	public void setInnerPaint(Paint paint) {
		innerPaint = paint;
	}
	
	public void setBorderPaint(Paint paint) {
		borderPaint = paint;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF rect = new RectF();
		rect.set(0,0,getMeasuredWidth(), getMeasuredHeight());

		// The background is drawn first and super.dispatchDraw paints the children over it; the
		// same rectangle with corner radius 5 is filled, then stroked.
		canvas.drawRoundRect(rect,5,5,innerPaint);
		canvas.drawRoundRect(rect,5,5,borderPaint);
		
		super.dispatchDraw(canvas);
	}

	long hideDelayMs = 2000L;
	Handler handler;
	Runnable hideTask;

	public void onTouched() {
		
		AppLog.debug(this, "NCC - TOUCH!");
		
		// Restart the auto-hide timer, showing the panel first if it is hidden.
		if(getVisibility() == View.VISIBLE) {
			// removeCallbacks drops any pending hide, so only one timer is live after the
			// reschedule.
			cancelAutoHide();
			scheduleAutoHide();
		} else {
			show();
			scheduleAutoHide();
		}
	}
	
	private void scheduleAutoHide() {
		handler.postDelayed(hideTask, hideDelayMs);
	}
	
	private void cancelAutoHide() {
		handler.removeCallbacks(hideTask);
	}

	public void show() {
		animateVisibility(View.VISIBLE, 0, 1.0f);
	}
	
	public void hide() {
		// Only a visible panel fades, so a timer that fires on a hidden panel does nothing.
		if(getVisibility() == View.VISIBLE)
			animateVisibility(View.INVISIBLE, 1.0f, 0);
	}
	
	private void animateVisibility(final int finishVisibility, float fromAlpha, float toAlpha) {
		final AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		final int duration = 500;
		animation.setDuration(duration);
		startAnimation(animation);
		// Visibility is set right away, while the alpha animation started just before it runs for
		// 500 ms.
		setVisibility(finishVisibility);
	}
	
}
