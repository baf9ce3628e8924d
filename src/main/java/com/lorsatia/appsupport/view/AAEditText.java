/*
 * An AppCompatEditText that applies the custom typeface named by its AAEditText typeface
 * attribute. The one-argument constructor receives no attributes, so it keeps the default font.
 */
package com.lorsatia.appsupport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;

import com.lorsatia.appsupport.R;

import unnamed.FontLoader;

public class AAEditText extends AppCompatEditText {
  public AAEditText(Context context) {
    super(context);
  }

  public AAEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyCustomFont(context, attrs);
  }

  public AAEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyCustomFont(context, attrs);
  }

  private void applyCustomFont(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AAEditText);
    // 0 is the fallback when the attribute is absent, and it is still passed to FontLoader.
    int appFont = a.getInt(R.styleable.AAEditText_typeface, 0);
    Typeface typeface = FontLoader.loadTypeface(context, appFont);
    if (typeface == null) {
      Log.w("AAEditText", String.format("Unable to load custom font [%s]", appFont));
    } else {
      setTypeface(typeface);
    }
    // Recycling returns the TypedArray to the framework, so it must come after the last read.
    a.recycle();
  }
}
