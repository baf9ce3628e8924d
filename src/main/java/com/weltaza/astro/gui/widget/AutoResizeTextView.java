/*
 * Shrinks a TextView's font until its text fits the laid-out box, and cuts the text with "..." if
 * it still overflows at the minimum size. A text change restores the starting size, and both text
 * and size changes set a flag. onLayout then measures the box inside the compound paddings and
 * runs autofit. autofit steps the size down by 2 px, measuring each try with StaticLayout. The
 * size given through setTextSize is kept apart from the size autofit applies, so each new text
 * starts from it again.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private boolean needsRecalc = false;

    private OnResizeListener resizeListener;

    /**
     * Cap on the starting size in pixels; 0 or less means no cap. restoreOriginalTextSize resets
     * it to the original size.
     */
    private float maxTextSize = 0;
    private float minTextSize = 20;

    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;


    private boolean addEllipsis = true;
    /**
     * Pixel size from the constructor's style or a public setTextSize call; autofit starts from it
     * and never changes it.
     */
    private float originalTextSize;


    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        originalTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        needsRecalc = true;
        // Starts each new text from the original size, so text shorter than the previous one can
        // grow back.
        restoreOriginalTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            needsRecalc = true;
        }
    }

    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);

        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        originalTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);

        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    /**
     * Restore the original text size of the view.
     */
    public void restoreOriginalTextSize() {
        // Skipped while no size is known; also lifts maxTextSize back to the original, undoing any
        // lower cap set earlier.
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsRecalc) {
            int widtLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            autofit(widtLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void autofit(final int width, final int height) {

        final CharSequence text = getText();

        if ((text == null) || (text.length() == 0) || (height <= 0) || (width <= 0) || originalTextSize == 0) {
            return;
        }

        final CharSequence newText = (getTransformationMethod() != null) ? getTransformationMethod().getTransformation(text,
                this) : text;

        final TextPaint textPaint = getPaint();

        final float originalSize = textPaint.getTextSize();
        float targetTextSize = maxTextSize > 0 ? Math.min(originalTextSize, maxTextSize) : originalTextSize;
        int textHeight = measureLayoutHeight(newText, textPaint, width, targetTextSize);

        // Example: original 40, min 20, text fits at 34: tries 40, 38, 36, 34. Math.max lands
        // exactly on the minimum, e.g. 21 steps to 20 rather than 19, which the equality test
        // below relies on.
        while ((textHeight > height) && (targetTextSize > minTextSize)) {
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            textHeight = measureLayoutHeight(newText, textPaint, width, targetTextSize);
        }

        // Only when the minimum size still overflows; builds a layout at that size to find the
        // last line that fits.
        if (addEllipsis && targetTextSize == minTextSize && textHeight > height) {

            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(targetTextSize);
            StaticLayout layout =
                new StaticLayout(newText, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                    lineSpacingExtra, false);

            if (layout.getLineCount() > 0) {
                // getLineForVertical returns the line holding y = height, so minus one keeps only
                // lines above it; if that is the first line, nothing fits and the text is cleared.
                int lastLine = layout.getLineForVertical(height) - 1;
                if (lastLine < 0) {
                    setText("");
                } else {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = paint.measureText("...");

                    // Moves end back one character at a time while that line plus the ellipsis is
                    // wider than width.
                    while (width < lineWidth + ellipseWidth) {
                        lineWidth = paint.measureText(newText.subSequence(start, --end + 1).toString());
                    }

                    // setText re-enters onTextChanged, which restores the original size and sets
                    // needsRecalc; the size set below and the flag cleared at the end override
                    // both.
                    setText(newText.subSequence(0, end) + "...");
                }
            }
        }

        // This calls the superclass method, so originalTextSize keeps the starting size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        if (resizeListener != null) {
            resizeListener.onResize(this, originalSize, targetTextSize);
        }

        needsRecalc = false;
    }

    private int measureLayoutHeight(CharSequence text, final TextPaint paint, final int boundedWidth, final float targetTextSize) {
        // Copies the paint so measuring never changes the size the view draws with.
        final TextPaint testPaint = new TextPaint(paint);
        testPaint.setTextSize(targetTextSize);

        StaticLayout layout = new StaticLayout(text, testPaint, boundedWidth, Layout.Alignment.ALIGN_NORMAL,
            lineSpacingMultiplier, lineSpacingExtra, true);

        return layout.getHeight();
    }

    public static interface OnResizeListener {
        public void onResize(TextView textView, float oldSize, float newSize);
    }
}
