/*
 * Draws a right-arrow drawable in the gap to the left of each visible RecyclerView child. It
 * reserves that gap through item offsets, then paints the arrow into it in onDraw, before the
 * children are drawn. One dimension resource sets both the gap width and the arrow's square size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.astro.R;

public class ArrowItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable arrowDrawable;
	private int mDividerWidth;

	public ArrowItemDecoration(Context context) {
		arrowDrawable = ContextCompat.getDrawable(context, R.drawable.ic_home_arrow_right);
		mDividerWidth = context.getResources().getDimensionPixelOffset(R.dimen.list_home_divider_width);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Only the left offset is set, so each item is pushed right by one arrow width, and onDraw
		// places the arrow in that space.
		outRect.left = mDividerWidth;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Centres the arrow vertically in the RecyclerView: a height of 100 with a width of 20
		// gives top 40 and bottom 60.
		final int top = (int) ((parent.getHeight() - mDividerWidth) / 2.0);
		final int bottom = top + mDividerWidth;
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Uses the size of the child's horizontal translation, rounded: translationX -7.6
			// gives abs(-7.1), which is 7.
			final int offset = (int) Math.abs(child.getTranslationX() + 0.5f);
			// The arrow sits in the offset area left of the child
			final int left = child.getLeft() - params.leftMargin - offset - mDividerWidth;
			final int right = left + mDividerWidth;

			arrowDrawable.setBounds(left, top, right, bottom);
			arrowDrawable.draw(c);
		}
	}
}
