/*
 * Text view that draws its text with the Icomoon icon font from FontManager. Every constructor
 * applies that font and turns on linear and subpixel text on the paint.
 */
package com.weltaza.astro.gui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontFace;
import unnamed.FontManager;

public class IcomoonIcon extends TextView {

    public IcomoonIcon(Context context) {
        super(context);
        applyIcomoonFont(context);
    }

    public IcomoonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIcomoonFont(context);
    }

    public IcomoonIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyIcomoonFont(context);
    }

    /**
     * If FontManager returns null, the view keeps its current typeface, but the paint flags are
     * still set either way.
     */
    public void applyIcomoonFont(Context context) {
        TextPaint paint = getPaint();
        Typeface icomoon = FontManager.getTypeface(context, FontFace.Icomoon);
        if (null != icomoon) {
            setTypeface(icomoon);
        }
        paint.setLinearText(true);
        paint.setSubpixelText(true);
    }

}
