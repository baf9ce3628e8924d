/*
 * Converts the dimension once at construction, then sets only the bottom offset of every item, the
 * last one included.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a gap, given as a dimension resource, below every item of a vertical list.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public SpacingDecoration(Context context, int spacingDimenRes) {
		// Resolved to whole pixels once, so a change of resources needs a new decoration.
		this.spacing = context.getResources().getDimensionPixelSize(spacingDimenRes);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Top, left and right stay as they were passed in; the last item also gets the gap.
		outRect.bottom = spacing;
	}
}
