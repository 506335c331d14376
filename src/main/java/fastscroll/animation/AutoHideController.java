/*
 * Shows an animated view on demand. show cancels any pending hide, which stops the hide listener
 * from making the view invisible. It then runs the show animation only for a view that is
 * currently INVISIBLE.
 */
package fastscroll.animation;

import android.view.View;

public class AutoHideController {

  public void show() {
    ViewAnimator animator = animatedView;
    animator.hideAnimator.cancel();
    if (animator.view.getVisibility() == View.INVISIBLE) {
      animator.view.setVisibility(View.VISIBLE);
      animator.updatePivot();
      animator.showAnimator.start();
    }
  }

  public AutoHideController(ViewAnimator animatedView) {
    this.animatedView = animatedView;
  }

  public final ViewAnimator animatedView;

}
