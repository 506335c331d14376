/*
 * Holds the resource ids of the default show and hide animators, which ViewProvider uses to build
 * the bubble controller.
 */
package fastscroll;

import com.jaldevik.shrikrupascienceacademy.R;

public final class FastScrollerResources {
  public static final int fastscroll__default_hide;
  public static final int fastscroll__default_show;

  static {
    fastscroll__default_hide = R.animator.fastscroll__default_hide;
    fastscroll__default_show = R.animator.fastscroll__default_show;
  }
}
