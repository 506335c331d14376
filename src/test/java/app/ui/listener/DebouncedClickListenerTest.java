/*
 * Checks that a DebouncedClickListener passes the first click, drops a second one at the same
 * clock reading, and passes a click 1500 ms later. The counter is a one-element array so the
 * anonymous listener can change it.
 */
package app.ui.listener;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;

import org.junit.Test;

public class DebouncedClickListenerTest extends AppTestBase {
    @Test
    public void secondClickWithinASecondIsIgnored() {
        int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks[0]++;
            }
        });
        // The clock is set, not advanced, so both clicks below fall at the same 5000 ms reading.
        SystemClock.setCurrentTimeMillis(5000);
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);
        // 6500 is 1500 ms after the first click, past the one-second window, so this click counts.
        SystemClock.setCurrentTimeMillis(6500);
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
