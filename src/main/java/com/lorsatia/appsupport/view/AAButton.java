/*
 * A single-line, centred button that loads a custom typeface from the AATextView typeface
 * attribute and shrinks its text one pixel at a time until the text fits the width. onTextChanged,
 * onSizeChanged and onMeasure all call fitTextToWidth. That method restarts from the size captured
 * in init() each time, so repeated fits never compound. A disabled button is drawn at half
 * opacity.
 */
package com.lorsatia.appsupport.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import com.lorsatia.appsupport.R;

import java.util.Locale;

import unnamed.FontLoader;

public class AAButton extends AppCompatButton {
  /**
   * Subtracted from the width together with the padding; every constructor sets it to 0.
   */
  private int horizontalOffset;

  /**
   * Pixel size read once in init(), after the superclass has applied XML styling; every fit starts
   * from it.
   */
  private float defaultTextSize;
  private float minTextSize;

  private ColorStateList textColors;

  public AAButton(Context context) {
    super(context);

    horizontalOffset = 0;

    init();
  }

  public AAButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    horizontalOffset = 0;

    applyCustomFont(context, attrs);
    init();
  }

  public AAButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    horizontalOffset = 0;

    applyCustomFont(context, attrs);
    init();
  }

  /**
   * The value is in pixels and replaces the dimension loaded in init(); it applies from the next
   * text, size or measure change.
   */
  public void setMinTextSize(int minTextSize) {
    this.minTextSize = minTextSize;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      setAlpha(1.0f);
    } else {
      setAlpha(0.5f);
    }
  }

  private void applyCustomFont(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AATextView);
    int appFont = a.getInt(R.styleable.AATextView_typeface, 0);
    Typeface typeface = FontLoader.loadTypeface(context, appFont);
    // A null result means FontLoader could not supply the font, so the view keeps its default
    // typeface and only a warning is logged.
    if (typeface == null) {
      Log.w("AAButton", String.format(Locale.CANADA, "Unable to load custom font [%s]", appFont));
    } else {
      setTypeface(typeface);
    }

    a.recycle();
  }

  private void init() {
    setMaxLines(1);
    setGravity(Gravity.CENTER);
    defaultTextSize = getTextSize();
    minTextSize = getResources().getDimensionPixelSize(R.dimen.min_text_size);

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
    // Before layout getWidth() is 0, so text changes made then are not fitted until onSizeChanged
    // or onMeasure supplies a width.
    if (availableWidth > 0) {
      availableWidth = availableWidth - horizontalOffset - getPaddingLeft() -
          getPaddingRight();
      float textSize = defaultTextSize;
      setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      // Take a default of 48px and a minimum of 30px: if the text first fits at 40px, the loop
      // applies 47, 46 and so on down to 40, then stops. If it never fits, the step from 31 to 30
      // applies the minimum and returns.
      while (textSize > minTextSize && getPaint().measureText(text) >
          availableWidth) {
        textSize--;
        if (textSize <= minTextSize) {
          setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
          return;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      }
    }
  }
}
