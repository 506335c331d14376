/*
 * Pairs a view with show and hide animator sets loaded from resources, and keeps the view's pivot
 * at fixed fractions of its measured size. The hide set makes the view invisible when it finishes,
 * unless it was cancelled.
 */
package fastscroll.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

public class ViewAnimator {

  public AnimatorSet showAnimator;
  public AnimatorSet hideAnimator;
  public float pivotXRatio, pivotYRatio;
  public final View view;

  public ViewAnimator(View view, int showRes, int hideRes, float pivotXRatio, float pivotYRatio, int hideDelay) {
    this.view = view;
    this.pivotXRatio = pivotXRatio;
    this.pivotYRatio = pivotYRatio;
    // Both resources must inflate to an AnimatorSet, or the cast throws. The start delay, in
    // milliseconds, gives a show the chance to cancel a hide before it runs.
    hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), hideRes);
    hideAnimator.setStartDelay(hideDelay);
    hideAnimator.setTarget(view);
    showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), showRes);
    showAnimator.setTarget(view);

    hideAnimator.addListener(new AnimatorListenerAdapter() {
      boolean cancelled = false;

      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        cancelled = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!cancelled) view.setVisibility(View.INVISIBLE);
        // Reset after every end, so a cancelled run does not block the next one.
        cancelled = false;
      }
    });

    updatePivot();
  }

  /**
   * Example: ratios of 1 and 1 on a 40 by 60 view put the pivot at (40, 60), the bottom-right
   * corner. Before measurement both sizes are 0, so callers update the pivot again before
   * animating.
   */
  public void updatePivot() {
    view.setPivotX(pivotXRatio * view.getMeasuredWidth());
    view.setPivotY(pivotYRatio * view.getMeasuredHeight());
  }

}
