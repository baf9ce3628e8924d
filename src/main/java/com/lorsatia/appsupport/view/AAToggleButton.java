/*
 * An AppCompatButton that applies a custom typeface during inflation, reading the typeface
 * attribute declared for AAEditText. It has no shrink-to-fit or enabled-state styling.
 */
package com.lorsatia.appsupport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

import com.lorsatia.appsupport.R;

import unnamed.FontLoader;

public class AAToggleButton extends AppCompatButton {
  public AAToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyCustomFont(context, attrs);
  }

  public AAToggleButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyCustomFont(context, attrs);
  }

  private void applyCustomFont(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AAEditText);
    // An absent attribute yields 0, which is still passed to FontLoader; a null result keeps the
    // default font and logs a warning.
    int appFont = a.getInt(R.styleable.AAEditText_typeface, 0);
    Typeface typeface = FontLoader.loadTypeface(context, appFont);
    if (typeface == null) {
      Log.w("AAToggleButton", String.format("Unable to load custom font [%s]", appFont));
    } else {
      setTypeface(typeface);
    }
    a.recycle();
  }
}
