/*
 * Runs onDebouncedClick for a click only if more than a second has passed since the last accepted
 * click.
 */
package app.ui.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime = 0;

    // Override this method instead of onClick
    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        // elapsedRealtime ignores wall-clock changes. Clicks at 5000 and 5800 ms run the action
        // once.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime > 1000) { // 1 second debounce
            lastClickTime = now;
            onDebouncedClick(view);
        }
    }
}
