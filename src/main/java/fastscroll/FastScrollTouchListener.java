/*
 * Turns touches on the fast scroller into scroll positions. A press or drag maps the finger to a
 * proportion along the track and moves both the handle and the RecyclerView there; a release
 * starts the hide animations. While dragging, it sets scroller.manuallyChangingPosition, which
 * RecyclerScrollListener checks so that scroll callbacks do not overwrite the drag.
 */
package fastscroll;

import android.view.MotionEvent;
import android.view.View;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import fastscroll.animation.ViewAnimator;
import fastscroll.animation.ViewProvider;

public class FastScrollTouchListener implements View.OnTouchListener {
  public final FastScroller scroller;

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Stops parent views from intercepting the rest of the gesture, such as a scrolling parent
    // taking over the drag.
    scroller.requestDisallowInterceptTouchEvent(true);

    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
      // The handle and bubble are shown only on the first press and only when a title provider is
      // set; a null controller is skipped.
      if (scroller.titleProvider != null && event.getAction() == MotionEvent.ACTION_DOWN) {
        ViewProvider viewProvider = scroller.viewProvider;
        if (viewProvider.getHandleController() != null) viewProvider.getHandleController().show();
        if (viewProvider.getBubbleController() != null) viewProvider.getBubbleController().show();
      }
      scroller.manuallyChangingPosition = true;

      float proportion;
      // When isVertical() is true the Y axis and heights are used; otherwise X and widths are used.
      if (scroller.isVertical()) {
        float touchY = event.getRawY();
        float currentY = scroller.handle.getY();
        // getLocationInWindow overwrites both entries, so the starting values in the array are not
        // used.
        int[] topLocationOnScreen = new int[]{0, (int) currentY};
        ((View) scroller.handle.getParent()).getLocationInWindow(topLocationOnScreen);
        // Example: parent top 200, raw Y 500, scroller height 1000 and handle height 100 give (500 -
        // 200) / 900, about 0.33.
        proportion = (touchY - topLocationOnScreen[1])
                / (scroller.getHeight() - scroller.handle.getHeight());
      } else {
        float touchX = event.getRawX();
        float currentX = scroller.handle.getX();
        int[] topLocationOnScreen = new int[]{(int) currentX, 0};
        ((View) scroller.handle.getParent()).getLocationInWindow(topLocationOnScreen);
        proportion = (touchX - topLocationOnScreen[0])
                / (scroller.getWidth() - scroller.handle.getWidth());
      }
      // The proportion is not clamped here, so a touch beyond either end of the track passes a
      // value under 0 or over 1.
      scroller.setScrollerPosition(proportion);
      scroller.setRecyclerViewPosition(proportion);
      return true;

    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      // Clearing the flag lets scroll callbacks move the handle again.
      scroller.manuallyChangingPosition = false;
      if (scroller.titleProvider != null) {
        ViewProvider viewProvider = scroller.viewProvider;
        if (viewProvider.getHandleController() != null) {
          ViewAnimator animator = viewProvider.getHandleController().animatedView;
          animator.updatePivot();
          // The hide starts after its start delay and makes the view invisible, unless a show
          // cancels it first.
          animator.hideAnimator.start();
        }
        if (viewProvider.getBubbleController() != null) {
          ViewAnimator animator = viewProvider.getBubbleController().animatedView;
          animator.updatePivot();
          animator.hideAnimator.start();
        }
      }
      return true;
    }
    // Any other action, such as ACTION_CANCEL, is reported as not handled.
    return false;
  }

  public FastScrollTouchListener(FastScroller scroller) {
    this.scroller = scroller;
  }
}
