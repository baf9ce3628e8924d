/*
 * Applies shrink-to-fit to a radio button label. Each text, width or measure change restarts from
 * the initial pixel size and steps down one pixel until the label fits inside the width minus
 * padding. The custom font comes from the AATextView typeface attribute.
 */
package com.lorsatia.appsupport.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import com.lorsatia.appsupport.R;

import unnamed.FontLoader;

/**
 * Same shrink-to-fit as AAButton, offering the two- and three-argument constructors.
 */
public class AARadioButton extends AppCompatRadioButton {
  private int horizontalOffset;

  private float defaultTextSize;
  /**
   * Never assigned in this class, so it keeps the float default of 0 and the lower bound for
   * shrinking is 0px.
   */
  private float minTextSize;

  private ColorStateList textColors;

  public AARadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    horizontalOffset = 0;

    applyCustomFont(context, attrs);
    init();
  }

  public AARadioButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    horizontalOffset = 0;

    applyCustomFont(context, attrs);
    init();
  }

  private void applyCustomFont(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AATextView);
    int appFont = a.getInt(R.styleable.AATextView_typeface, 0);
    Typeface typeface = FontLoader.loadTypeface(context, appFont);
    if (typeface == null) {
      Log.w("AARadioButton", String.format("Unable to load custom font [%s]", appFont));
    } else {
      setTypeface(typeface);
    }

    a.recycle();
  }

  private void init() {
    setMaxLines(1);
    setGravity(Gravity.CENTER);
    defaultTextSize = getTextSize();

    textColors = getTextColors();
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    fitTextToWidth(text.toString(), getWidth());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (w != oldw) {
      fitTextToWidth(getText().toString(), w);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    fitTextToWidth(getText().toString(), width);
  }

  private void fitTextToWidth(String text, int availableWidth) {
    // A width of 0 means the view is not laid out yet, and nothing is resized.
    if (availableWidth > 0) {
      availableWidth = availableWidth - horizontalOffset - getPaddingLeft() -
          getPaddingRight();
      float textSize = defaultTextSize;
      setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      // Take a default of 20px with the bound of 0: if the label first fits at 14px, the loop
      // applies 19 through 14 and exits on the width test.
      while (textSize > minTextSize && getPaint().measureText(text) >
          availableWidth) {
        textSize--;
        if (textSize <= minTextSize) {
          // Unlike AAButton, this path breaks instead of returning, so the size is applied by the
          // call after the loop. That call also reapplies the size after a normal exit.
          textSize = minTextSize;
          break;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      }
      setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
  }
}
