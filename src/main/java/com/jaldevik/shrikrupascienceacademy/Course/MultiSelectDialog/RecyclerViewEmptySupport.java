/*
 * Swaps visibility between the list and a separate empty view whenever the adapter's item count
 * changes to or from zero. setAdapter moves one shared observer from the old adapter to the new
 * one. setAdapter and setEmptyView both re-check at once, so the two setters can be called in
 * either order.
 */
package com.jaldevik.shrikrupascienceacademy.Course.MultiSelectDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter has no items.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    /**
     * Null until setEmptyView is called; while it is null, updateEmptyView changes nothing.
     */
    private View emptyView;

    /**
     * Handles only the notifications that can change the item count. Range changes and moves keep
     * the count, so the inherited no-op callbacks are enough for them.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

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
        // Detaching from the replaced adapter stops its later changes from toggling visibility
        // here.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Needs both a view and an adapter. With 0 items the empty view becomes VISIBLE and the list
     * GONE; with 3 items it is the reverse.
     */
    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        if (emptyView != null && adapter != null) {
            boolean empty = adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
