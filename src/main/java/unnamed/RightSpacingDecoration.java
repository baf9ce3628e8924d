/*
 * Adds a fixed gap, in pixels as passed to the constructor, to the right of every RecyclerView
 * item; only the right offset is set.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public RightSpacingDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.right = spacing;
	}
}
