/*
 * Supplies the scroller's auto-hide controllers and creates the bubble controller lazily on its
 * first request. scroller must be set before getContext is called.
 */
package fastscroll.animation;

import android.content.Context;
import android.view.View;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import fastscroll.FastScrollerResources;

public abstract class ViewProvider {

    public AutoHideController bubbleController;
    public AutoHideController handleController;
    public FastScroller scroller;

    public Context getContext() {
        return scroller.getContext();
    }

    public AutoHideController getBubbleController() {
        // Built only once. The cast means this works only on a DefaultViewProvider. The bubble
        // hides 1000 ms after a hide starts and pivots at its bottom-right corner.
        if (bubbleController == null) {
            View bubbleView = ((DefaultViewProvider) this).bubbleView;
            int showAnimation = FastScrollerResources.fastscroll__default_show;
            int hideAnimation = FastScrollerResources.fastscroll__default_hide;
            ViewAnimator viewAnimator = new ViewAnimator(bubbleView, showAnimation, hideAnimation, 1f, 1f, 1000);
            bubbleController = new AutoHideController(viewAnimator);
        }
        return bubbleController;
    }

    public AutoHideController getHandleController() {
        // No controller is created here, so this returns whatever handleController already holds,
        // which may be null; the touch listener checks for null.
        if (handleController == null) {
            handleController = null;
        }
        return handleController;
    }

}
