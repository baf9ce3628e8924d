/*
 * An AppCompatTextView that loads a custom typeface from its AATextView typeface attribute during
 * inflation. It also exposes applyTypeface so callers can switch fonts by id later.
 */
package com.lorsatia.appsupport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;

import com.lorsatia.appsupport.R;

import java.util.Locale;

import unnamed.FontLoader;

public class AATextView extends AppCompatTextView {
  public AATextView(Context context) {
    super(context);
  }

  public AATextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readFontAttributes(context, attrs);
  }

  public AATextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readFontAttributes(context, attrs);
  }

  private void readFontAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AATextView);

    int appFont = a.getInt(R.styleable.AATextView_typeface, 0);
    applyTypeface(context, appFont);

    a.recycle();
  }

  /**
   * Used both during inflation and by outside callers. A failed load logs a warning and leaves the
   * current typeface in place.
   */
  public void applyTypeface(Context context, int typefaceId) {
    TextPaint paint = getPaint();
    Typeface typeface = FontLoader.loadTypeface(context, typefaceId);
    if (typeface == null) {
      Log.w("AATextView", String.format(Locale.CANADA, "Unable to load custom font [%s]",
          typefaceId));
    } else {
      setTypeface(typeface);
    }
    // These paint flags are set whether or not the font loaded, turning on linear text scaling and
    // subpixel positioning.
    paint.setLinearText(true);
    paint.setSubpixelText(true);
  }
}
