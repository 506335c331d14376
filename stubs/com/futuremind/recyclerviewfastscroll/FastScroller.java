// Stand-in for the RecyclerView FastScroller view (com.futuremind.recyclerviewfastscroll, not served by
// Maven Central): a strip beside a RecyclerView with a draggable handle (and a title bubble when the
// adapter is a SectionTitleProvider). Dragging the handle scrolls the list; scrolling the list moves the
// handle. The touch and scroll listeners and the view provider are the app's fastscroll.* classes.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fastscroll.FastScrollTouchListener;
import fastscroll.RecyclerScrollListener;
import fastscroll.animation.DefaultViewProvider;
import fastscroll.animation.ViewProvider;

public class FastScroller extends FrameLayout {

    public RecyclerView recyclerView;
    public View handle;
    public TextView bubbleTextView;
    public boolean manuallyChangingPosition;
    public ViewProvider viewProvider;
    public SectionTitleProvider titleProvider;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        addView(handle);
        bubbleTextView = new TextView(context);
        bubbleTextView.setBackgroundColor(Color.DKGRAY);
        bubbleTextView.setTextColor(Color.WHITE);
        bubbleTextView.setPadding(dp(12), dp(8), dp(12), dp(8));
        bubbleTextView.setVisibility(View.INVISIBLE);
        addView(bubbleTextView);
        DefaultViewProvider provider = new DefaultViewProvider();
        provider.scroller = this;
        provider.handleView = handle;
        provider.bubbleView = bubbleTextView;
        viewProvider = provider;
        handle.setOnTouchListener(new FastScrollTouchListener(this));
        layoutHandle();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() instanceof SectionTitleProvider) {
            titleProvider = (SectionTitleProvider) recyclerView.getAdapter();
        }
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        layoutHandle();
    }

    public ViewProvider getViewProvider() {
        return viewProvider;
    }

    /** Vertical unless the list's layout manager scrolls horizontally. */
    public boolean isVertical() {
        return recyclerView == null || recyclerView.getLayoutManager() == null
                || !recyclerView.getLayoutManager().canScrollHorizontally();
    }

    /** Moves the handle (and the bubble next to it) to relativePos (0 = start, 1 = end) of the strip. */
    public void setScrollerPosition(float relativePos) {
        float pos = Math.max(0f, Math.min(1f, relativePos));
        if (isVertical()) {
            handle.setY(pos * (getHeight() - handle.getHeight()));
            float bubbleY = handle.getY() + handle.getHeight() - bubbleTextView.getHeight();
            bubbleTextView.setY(Math.max(0f, bubbleY));
        } else {
            handle.setX(pos * (getWidth() - handle.getWidth()));
            float bubbleX = handle.getX() + handle.getWidth() - bubbleTextView.getWidth();
            bubbleTextView.setX(Math.max(0f, bubbleX));
        }
    }

    /** Scrolls the list to the item at relativePos of its length and puts that item's title in the bubble. */
    public void setRecyclerViewPosition(float relativePos) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) return;
        int target = (int) Math.max(0, Math.min(itemCount - 1, relativePos * itemCount));
        recyclerView.scrollToPosition(target);
        if (titleProvider != null) bubbleTextView.setText(titleProvider.getSectionTitle(target));
    }

    private void layoutHandle() {
        boolean vertical = isVertical();
        handle.setLayoutParams(new LayoutParams(vertical ? dp(8) : dp(48), vertical ? dp(48) : dp(8),
                vertical ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.BOTTOM));
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                vertical ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.BOTTOM);
        if (vertical) bubbleParams.rightMargin = dp(16); else bubbleParams.bottomMargin = dp(16);
        bubbleTextView.setLayoutParams(bubbleParams);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
