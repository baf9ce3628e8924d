/*
 * Draws a row of five chevrons that light up one after another and fade, a wave driven by an
 * outside interpolation time. onSizeChanged places and builds the arrows, so before the first size
 * change onDraw and setInterpolationTime find empty slots and do nothing. Each Arrow turns the
 * shared time and its place in the wave into an alpha for the shared paint.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppLog;

public class NavArrow extends View {
  Paint arrowPaint;
  Arrow[] arrows;
  Context mContext;
  int padding, arrowCount;
  Direction direction = Direction.RIGHT;

  enum Direction {RIGHT, LEFT}

  public NavArrow(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    mContext = context;
    arrowCount = 5;
    padding = 10;

    arrowPaint = new Paint();
    arrowPaint.setStyle(Paint.Style.STROKE);
    arrowPaint.setColor(Color.LTGRAY);
    arrowPaint.setStrokeWidth(8);
    arrowPaint.setStrokeJoin(Paint.Join.ROUND);

    arrows = new Arrow[arrowCount];
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    AppLog.debug(this, "onSizeChanged w:", w, "  h:", h);

    float centerY = h / 2;

    // Example: w 210 gives (210 - 20) / 5 = 38 px per arrow.
    int arrowSpace = (w - (padding * 2)) / arrowCount;

    float offsetX = 0;
    int index = 0;
    int arrowIndex = 0;

    int duration = 1000 / arrowCount;

    while (index < arrowCount) {
      if (direction == Direction.RIGHT) {
        // For RIGHT, slot 0 sits at the right edge: tips at 200, 162, 124, 86, 48 for w 210. LEFT
        // mirrors this from the left edge.
        offsetX = (w - (index * arrowSpace)) - padding;
      }
      else {
        offsetX = padding + (index * arrowSpace);
      }
      // Reverses the order, so the slot farthest from slot 0 gets 0 and lights first; the wave
      // moves the way the arrows point.
      arrowIndex = (arrowCount - index) - 1;

      AppLog.debug(this, "init creating arrow offsetX:", offsetX, "  offsetY:", centerY, "  h:", h);
      arrows[index] = new Arrow(direction, arrowIndex, arrowCount, offsetX, centerY, NavArrow.this);
      arrows[index].setSize(30, h);

      index++;
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int index = 0;
    for (index = 0; index < arrowCount; index ++) {
      if (arrows[index] == null) {
        return;
      }

      arrows[index].draw(canvas, arrowPaint);
    }
  }

  /**
   * Only stores the time on each arrow; nothing here triggers a redraw.
   */
  public void setInterpolationTime(float time) {
    int index = 0;
    for (index = 0; index < arrowCount; index ++) {
      if (arrows[index] == null) {
        return;
      }

      arrows[index].setInterpolationTime(time);
    }
  }

  public static class Arrow {

    float originX, originY;
    Path path;
    View view;
    Direction direction;
    int index, count, width, height;
    int alpha;
    float step, startFraction, endFraction, interpolationTime;

    public Arrow(Direction direction, int index, int count, float originX, float originY, View view) {
      this.direction = direction;
      this.index = index;
      this.count = count;
      this.view = view;
      this.originX = originX;
      this.originY = originY;

      this.alpha = 0;
      step = 1.0f / count;

      startFraction = step * index;
      endFraction = startFraction + step;
    }

    public void setInterpolationTime(float time) {
      interpolationTime = time;
    }

    public void setSize(int w, int h) {
      width = w;
      height = h;

      if (direction == Direction.LEFT) {
        buildLeftArrowPath();
      }
      else {
        buildRightArrowPath();
      }
    }

    private void buildRightArrowPath() {
      float startX = 0;
      float endX = 0;
      float startY = 0;
      float midY = 0;
      float endY = 0;

      // Chevron pointing right: from 5 px below the top at originX - width, to the tip at
      // (originX, originY), back to 5 px above the bottom.
      startX = originX - width;
      startY = 5;

      endX = originX - width;
      endY = height - startY;

      midY = originY;

      path = new Path();
      path.moveTo(startX, startY);
      path.lineTo(originX, midY);
      path.lineTo(endX, endY);

    }

    private void buildLeftArrowPath() {
      float startX = 0;
      float endX = 0;
      float startY = 0;
      float midY = 0;
      float endY = 0;

      // Mirror of the right arrow: the open side is width pixels right of the tip.
      startX = originX + width;
      startY = 5;

      endX = originX + width;
      endY = height - startY;

      midY = originY;


      path = new Path();
      path.moveTo(startX, startY);
      path.lineTo(originX, midY);
      path.lineTo(endX, endY);
    }


    public void draw(Canvas canvas, Paint arrowPaint) {
      if (path == null) {
        return;
      }

      // Delay threshold: arrow index over count, scaled to 0..255; val is time scaled to 0..510.
      // Alpha jumps to full once val passes the threshold and falls to 0 over the next 255.
      int index = (int) (((float) this.index / (float) count) * 255.0f);
      int max = index + 255;
      int val = (int) ((interpolationTime * 255) * 2.0f);
      int alpha;

      // Example: count 5, index 2, threshold 102: time 0.1 gives val 51, alpha 0; time 0.3 gives
      // 153, alpha 204; time 0.7 gives 357, alpha 0.
      if (val > index) {
        alpha =  max - val;
      }
      else {
        alpha = 0;
      }

      if (alpha < 0) {
        alpha = 0;
      }

      if (alpha > 255) {
        alpha = 255;
      }

      arrowPaint.setAlpha(alpha);
      canvas.drawPath(path, arrowPaint);
    }
  }
}
