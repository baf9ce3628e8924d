package com.weltaza.astro.gui.adapters.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Layout of a home-screen row. Scrolling can be turned off, and an indicator view (the row's
 * arrow) is shown only while items lie beyond the visible end.
 */
public class LocationsLinearLayoutManager extends LinearLayoutManager {

	private View indicatorView;
	private boolean scrollEnabled = true;

	public LocationsLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public void setIndicatorView(View indicatorView) {
		this.indicatorView = indicatorView;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	public int getFirstVisiblePosition() {
		return findFirstVisibleItemPosition();
	}

	@Override
	public boolean canScrollHorizontally() {
		return scrollEnabled && super.canScrollHorizontally();
	}

	@Override
	public boolean canScrollVertically() {
		return scrollEnabled && super.canScrollVertically();
	}

	@Override
	public void onLayoutCompleted(RecyclerView.State state) {
		super.onLayoutCompleted(state);
		if (indicatorView != null) {
			boolean allVisible = findLastCompletelyVisibleItemPosition() >= getItemCount() - 1;
			indicatorView.setVisibility(allVisible ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
