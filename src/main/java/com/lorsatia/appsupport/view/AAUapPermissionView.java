/*
 * A permission prompt inflated from dialog_data_permission under the theme from
 * ResourceUtil.getUapStyle(), filled in from XML attributes or the public setters. On the first
 * measure it finds the reveal switch and lays a SpotlightView over the screenshot container. That
 * view dims everything except a circle centred on the switch. When animateOnShow is set, the
 * overlay fades in, the circle grows, and then the switch is turned on. focusSwitch and
 * spotlightView stay null until that first measure.
 */
package com.lorsatia.appsupport.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatia.appsupport.R;

import unnamed.ResourceUtil;

public class AAUapPermissionView extends RelativeLayout {
  public RelativeLayout dialogHeaderContainer;
  public RelativeLayout appContainer;
  public RelativeLayout permissionContainer;
  public SwitchCompat focusSwitch;
  public SpotlightView spotlightView;
  public TextView toolbarTextView;
  public TextView appNameTextView;
  public TextView permissionCaptionView;
  public ImageView appIconView;
  public ImageView backIconView;

  public boolean animateOnShow = false;
  /**
   * Holds the same style resource id that themes the inflated layout.
   */
  public int mStyle;

  public AAUapPermissionView(Context context) {
    this(context, null);
  }

  public AAUapPermissionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  private void initViews(Context context, AttributeSet attrs) {
    // Children inflate under this themed context, while the attributes below are still read from
    // the caller's context.
    ContextThemeWrapper wrapper = new ContextThemeWrapper(context, ResourceUtil.getUapStyle());

    inflate(wrapper, R.layout.dialog_data_permission, this);
    mStyle = ResourceUtil.getUapStyle();

    dialogHeaderContainer = findViewById(R.id.dialog_header_container);
    appContainer = findViewById(R.id.app_container);
    permissionContainer = findViewById(R.id.permission_container);

    toolbarTextView = findViewById(R.id.tv_dialog_header);
    appNameTextView = findViewById(R.id.tv_app_name);
    permissionCaptionView = findViewById(R.id.tv_permission_caption);
    appIconView = findViewById(R.id.iv_app_icon);
    backIconView = findViewById(R.id.iv_back_icon);

    // The one-argument constructor passes null, so no attributes are read and the caption and back
    // icon stay as the layout defines them.
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AAUapPermissionView);
      try {
        // The hasValue guards keep the layout defaults for attributes left out of the XML; animate
        // falls back to false.
        if (a.hasValue(R.styleable.AAUapPermissionView_animate)) {
          animateOnShow = a.getBoolean(R.styleable.AAUapPermissionView_animate, false);
        }

        if (a.hasValue(R.styleable.AAUapPermissionView_uap)) {
          setToolbarText(a.getString(R.styleable.AAUapPermissionView_uap));
        }

        if (a.hasValue(R.styleable.AAUapPermissionView_app_name)) {
          setAppNameText(a.getString(R.styleable.AAUapPermissionView_app_name));
        }

        if (a.hasValue(R.styleable.AAUapPermissionView_app_icon)) {
          setAppIcon(a.getDrawable(R.styleable.AAUapPermissionView_app_icon));
        }

        // Set unconditionally, with ResourceUtil choosing the caption from the attributes.
        setPermissionCaptionText(ResourceUtil.getPermissionCaption(a));

        Drawable backIconDrawable = getResources().getDrawable(ResourceUtil.getUapIcon());
        backIconView.setBackground(backIconDrawable);

      } finally {
        a.recycle();
      }
    }
  }

  public final void setPermissionCaptionText(String caption) {
    permissionCaptionView.setText(caption);
  }

  public final void setPermissionCaptionText(int resId) {
    permissionCaptionView.setText(resId);
  }

  public final void setToolbarText(String text) {
    toolbarTextView.setText(text);
  }

  public final void setToolbarText(int resId) {
    toolbarTextView.setText(resId);
  }

  public final void setAppNameText(String text) {
    appNameTextView.setText(text);
  }

  public final void setAppNameText(int resId) {
    appNameTextView.setText(resId);
  }

  /**
   * If setBackground throws IllegalArgumentException, a dark gray circle drawable is used instead.
   */
  public final void setAppIcon(Drawable drawable) {
    try {
      appIconView.setBackground(drawable);
    } catch (IllegalArgumentException e) {
      appIconView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_circle_dark_gray));
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setupOnMeasure();
  }

  private void setupOnMeasure() {
    // focusSwitch doubles as a once-only flag. Later measure passes skip this block, so the
    // overlay is built and the animation started a single time, using the sizes from the first
    // pass.
    if (focusSwitch == null) {
      focusSwitch = findViewById(R.id.reveal_focus_point);
      addSpotlightView();
      if (animateOnShow) {
        animateReveal();
      }
    }
  }

  private void addSpotlightView() {
    if (spotlightView == null && getContext() != null) {
      float offsetX = getResources().getDimensionPixelSize(R.dimen.usage_access_dialog_icon_offset);
      float offsetY = ResourceUtil.dpToPx(getResources(), 12.0f);

      int w = getMeasuredWidth();
      int h = getMeasuredHeight();

      // The focus point is measured in from the bottom-right corner. With w=1000, offsetX=48 and a
      // switch 120 wide, x = 1000 - (48 + 60) = 892. y is found the same way from a 12dp offset
      // and the switch height, and each half uses integer division.
      spotlightView = new SpotlightView(getContext(), w, h,
          new PointF(w - (offsetX + focusSwitch.getMeasuredWidth() / 2),
              h - (offsetY + focusSwitch.getMeasuredHeight() / 2)));

      LayoutParams pd = new LayoutParams(w, h);
      pd.addRule(ALIGN_TOP);
      spotlightView.setLayoutParams(pd);

      RelativeLayout screenshotContainer = this.findViewById(R.id.screenshot_container);
      screenshotContainer.addView(spotlightView);
    }
  }

  private void animateReveal() {
    spotlightView.setAlpha(0.0f);

    // In the set, a 1000ms delay and a 300ms fade come first, then a 200ms delay and 600ms of
    // growth, so the circle reaches full size about 2.1s after start.
    ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(spotlightView, "alpha", 0, 1.0f);
    fadeAnimator.setInterpolator(new DecelerateInterpolator());
    fadeAnimator.setStartDelay(1000L);
    fadeAnimator.setDuration(300L);

    // ObjectAnimator drives setFocusRadius by property name. The overshoot interpolator lets the
    // radius pass 160 briefly before it settles.
    ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(spotlightView,
        "focusRadius", 0.0f, 160.0f);

    expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        spotlightView.setFocusRadius((float) animation.getAnimatedValue());
      }
    });

    expandAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Antialiasing is off while the radius changes every frame. It is switched back on at the
        // end, and invalidate() redraws the final circle with smooth edges.
        spotlightView.setAntiAlias(false);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        spotlightView.setAntiAlias(true);
        spotlightView.invalidate();
      }
    });

    expandAnimator.setStartDelay(200L);
    expandAnimator.setDuration(600L);
    expandAnimator.setInterpolator(new OvershootInterpolator(0.8f));

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playSequentially(fadeAnimator, expandAnimator);
    animatorSet.start();

    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // getHandler() is null once the view is detached, and then the switch is never checked.
        if (getHandler() != null) {
          getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              focusSwitch.setChecked(true);
            }
          }, 100L);
        }
      }
    });
  }

  private class SpotlightView extends View {
    PointF focusPoint;

    /**
     * Draws into bitmap, separately from the canvas passed to onDraw.
     */
    Canvas canvas;

    Bitmap bitmap;

    Paint paint;

    float focusRadius;

    public SpotlightView(Context context, int w, int h, PointF focusPoint) {
      super(context);

      // Sized once from the first measured layout; the overlay does not follow later size changes.
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);

      this.focusPoint = focusPoint;

      paint = new Paint();
      paint.setAntiAlias(false);
      // DST_OUT clears the destination pixels where the circle is drawn, which punches the hole.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      focusRadius = 0;
    }

    public void setFocusRadius(float focusRadius) {
      this.focusRadius = focusRadius;
      invalidate();
    }

    public void setAntiAlias(boolean antiAlias) {
      paint.setAntiAlias(antiAlias);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // Dim overlay with a transparent circle punched out at the focus point
      bitmap.eraseColor(0x00000000);
      // Starting from the erased bitmap keeps the dim level constant. Drawing the translucent fill
      // over the previous frame would darken it on every redraw.
      this.canvas.drawColor(0x33000000);

      this.canvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius, paint);

      // A null paint draws the finished bitmap unchanged onto the view's canvas.
      canvas.drawBitmap(bitmap, 0, 0, null);
    }
  }
}
