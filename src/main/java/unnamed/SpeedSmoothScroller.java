/*
 * Smooth-scrolls a list managed by a LinearLayoutManager at a fixed physical speed, taking the
 * scroll direction from that layout manager.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class SpeedSmoothScroller extends LinearSmoothScroller {
    private LinearLayoutManager layoutManager;

    public SpeedSmoothScroller(Context context, LinearLayoutManager linearLayoutManager) {
        super(context);
        layoutManager = linearLayoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel, at 250 ms per inch: at 480 dpi each pixel takes about 0.52 ms.
        return 250f / displayMetrics.densityDpi;
    }
}
