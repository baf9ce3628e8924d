/*
 * Paints a horizontal divider line under each visible RecyclerView child, inset by the same pixel
 * amount from the list's left and right edges. It draws in onDrawOver, so the line sits on top of
 * the children, and it reserves no item offset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.astro.R;

public class InsetDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    private int insetWidth;

    public InsetDividerDecoration(Context context, int insetResource) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.dec_line_divider);
        // insetResource is a dimension resource id, converted here to whole pixels.
        insetWidth = context.getResources().getDimensionPixelSize(insetResource);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = insetWidth;
        final int right = parent.getWidth() - insetWidth;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
