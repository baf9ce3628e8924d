/*
 * A RecyclerView that shows a separate TextView while its adapter has no items and hides it
 * otherwise. An observer registered on each adapter passed to setAdapter works this out. It is
 * also run once straight away, so the state is correct for the new adapter.
 */
package com.weltaza.astro.gui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.AppLog;

public class RecyclerViewEmptySupport extends RecyclerView {

    private TextView emptyView;

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Runs even for a null adapter, in which case the observer leaves the empty view
        // unchanged.
        emptyObserver.onChanged();
    }

    /**
     * Unregistering an observer that is not registered throws IllegalStateException, which is
     * logged rather than passed on.
     */
    public void unregisterEmptyObserver() {
        try {
            if (getAdapter() != null) {
                getAdapter().unregisterAdapterDataObserver(emptyObserver);
            }
        } catch (IllegalStateException e) {
            AppLog.error(this, e.getMessage());
        }
    }

    /**
     * Sets the {@link TextView} that will be visible if there are no items to show, and sets its text.
     */
    public void setEmptyView(TextView emptyView, int resId) {
        // Visibility is not updated here. It changes on the next data change or setAdapter call.
        this.emptyView = emptyView;
        this.emptyView.setText(resId);
    }

    /**
     * Only onChanged is overridden, so only full-change notifications update the empty view. Range
     * calls such as notifyItemInserted leave it as it is.
     */
    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };
}
