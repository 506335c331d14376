package fastscroll;

/**
 * These ints go to AnimatorInflater as animator resource ids, so they must match the built
 * resources.
 */
public final class FastScrollerResources {
  public static final int fastscroll__default_hide;
  public static final int fastscroll__default_show;

  static {
    fastscroll__default_hide = 2130837507;
    fastscroll__default_show = 2130837508;
  }
}
