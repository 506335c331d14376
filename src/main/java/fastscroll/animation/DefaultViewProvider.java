/*
 * A ViewProvider that holds the bubble and handle views; getBubbleController reads bubbleView
 * through it.
 */
package fastscroll.animation;

import android.view.View;

public class DefaultViewProvider extends ViewProvider {

    public View bubbleView;
    public View handleView;

}
