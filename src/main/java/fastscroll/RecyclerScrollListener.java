package fastscroll;

import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import fastscroll.animation.ViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fast scroller in step with scrolling that did not come from dragging it, and passes
 * each proportion on to the listeners.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

  public interface PositionListener {
    void onPositionChanged(float position);
  }

  public final FastScroller scroller;

  public int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
  /**
   * Listeners are called in insertion order on every update.
   */
  public List<PositionListener> listeners = new ArrayList<>();

  public RecyclerScrollListener(FastScroller scroller) {
    this.scroller = scroller;
  }

  @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // This is skipped while manuallyChangingPosition is set by a drag, so the drag position is not overwritten. It is
    // also skipped while recyclerView has no children.
    if(scroller.handle != null && !scroller.manuallyChangingPosition && scroller.recyclerView.getChildCount() > 0) {
      updatePosition(recyclerView);
    }
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrollState != RecyclerView.SCROLL_STATE_IDLE) {
      ViewProvider viewProvider = scroller.getViewProvider();
      // the controllers are only fetched (and created on first use); they take no action here
      viewProvider.getHandleController();
      viewProvider.getBubbleController();
    } else if (newState != RecyclerView.SCROLL_STATE_IDLE && lastScrollState == RecyclerView.SCROLL_STATE_IDLE) {
      ViewProvider viewProvider = scroller.getViewProvider();
      viewProvider.getHandleController();
      viewProvider.getBubbleController();
    }
    // The state is recorded last so the next call compares against it.
    lastScrollState = newState;
  }

  public void updatePosition(RecyclerView recyclerView) {
    int verticalScrollOffset;
    int verticalScrollExtent;
    int verticalScrollRange;
    // Despite the variable names, the horizontal values are used when isVertical() is false.
    if (scroller.isVertical()) {
      verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
      verticalScrollExtent = recyclerView.computeVerticalScrollExtent();
      verticalScrollRange = recyclerView.computeVerticalScrollRange();
    } else {
      verticalScrollOffset = recyclerView.computeHorizontalScrollOffset();
      verticalScrollExtent = recyclerView.computeHorizontalScrollExtent();
      verticalScrollRange = recyclerView.computeHorizontalScrollRange();
    }
    // Example: offset 300, range 2000 and extent 800 give 300 / 1200 = 0.25. If range equals
    // extent the divisor is 0, and float division gives NaN or infinity.
    float proportion = (float) verticalScrollOffset / (verticalScrollRange - verticalScrollExtent);
    scroller.setScrollerPosition(proportion);
    for (PositionListener positionListener: listeners) {
      positionListener.onPositionChanged(proportion);
    }
  }

}
