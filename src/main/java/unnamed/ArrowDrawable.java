/*
 * Draws a stroked shape that morphs as progress goes from 0 to 1, from three parallel horizontal
 * bars into an arrow made of a shaft and two head lines. draw rebuilds one reused Path from the
 * fields, centers it horizontally, shifts it down and may rotate the canvas. The setters redraw
 * through invalidateSelf only when the value changes, except setColorFilter, which always redraws.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

public class ArrowDrawable extends Drawable {
    private static final float ARROW_ANGLE = (float) Math.toRadians(45);
    /**
     * Linearly interpolate between a and b with parameter t.
     */
    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    private Paint paint = new Paint();
    private int mode;
    private float barGap;
    private float arrowSize;
    private float middleBarSize;
    private float shaftSize;
    private float barPadding;
    private int mSize;
    private boolean spin;
    private boolean reversed;
    private float progress;
    private Path path = new Path();

    public void setReversed(boolean value) {
        if (reversed != value) {
            reversed = value;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        // mode 0 never flips, 1 always flips, 3 flips in left-to-right layouts, and any other
        // value flips in right-to-left layouts.
        boolean flipRtl = false;
        switch (mode) {
            case 0:
                break;
            case 1:
                flipRtl = true;
                break;
            case 3:
                flipRtl = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR;
                break;
            default:
                flipRtl = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
                break;
        }

        // This is the diagonal of a square whose side is arrowSize, that is arrowSize times √2: a
        // side of 10 gives about 14.14.
        float arrowSize = (float) Math.sqrt(this.arrowSize * this.arrowSize * 2);

        final float ratio = progress;
        float arrowHeadSize = lerp(this.middleBarSize, arrowSize, ratio);
        float shaftLength = lerp(this.middleBarSize, shaftSize, ratio);
        float middleBarCut = Math.round(lerp(0, barGap, ratio));
        float rotation = lerp(0, ARROW_ANGLE, ratio);
        float canvasRotation = lerp(flipRtl ? 0f : -180f, flipRtl ? 180f : 0f, ratio);

        double headLength = arrowHeadSize;
        double angle = rotation;
        // At progress 0 the angle is 0, so cut is the full head length and plusCut is 0, which
        // gives a flat bar; at progress 1 a 14.14 head at 45 degrees rounds to 10 and 10.
        float cut = Math.round(Math.cos(angle) * headLength);
        float plusCut = Math.round(headLength * Math.sin(angle));
        path.rewind();

        // At progress 0 the head lines start padding plus stroke width above and below the middle
        // bar; at progress 1 the offset is -barGap, which moves each start barGap across the
        // center.
        final float strokeSize = lerp(barPadding + paint.getStrokeWidth(), -barGap, ratio);
        float rotated = -shaftLength / 2f;

        path.moveTo(rotated + middleBarCut, 0f);
        path.rLineTo(shaftLength - middleBarCut * 2, 0);

        path.moveTo(rotated, strokeSize);
        path.rLineTo(cut, plusCut);
        path.moveTo(rotated, -strokeSize);
        path.rLineTo(cut, -plusCut);

        path.close();

        canvas.save();
        // Move the canvas to the horizontal center and the computed vertical offset
        float bWidth = paint.getStrokeWidth();
        // The cast truncates before the integer division, so the result is always even: height 24,
        // stroke 2 and no padding give (24 - 6) / 4 * 2 = 8, and verticalShift becomes 8 + 3 = 11.
        float bHeight = (int) (bounds.height() - 3 * bWidth - barPadding * 2) / 4 * 2;
        float verticalShift = bHeight + (bWidth * 1.5f + barPadding);
        canvas.translate(bounds.centerX(), verticalShift);

        if (spin) {
            // Either reversed or a flip on its own inverts the spin direction; both together
            // cancel out.
            canvas.rotate(canvasRotation * (((reversed ^ flipRtl)) ? -1 : 1));
        } else if (flipRtl) {
            canvas.rotate(180f);
        }

        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {
        if (i != paint.getAlpha()) {
            paint.setAlpha(i);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }
}
