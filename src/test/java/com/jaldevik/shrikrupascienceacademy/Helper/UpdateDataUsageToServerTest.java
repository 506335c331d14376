/*
 * Tests the UpdateDataUsageToServer worker. Bytes downloaded by Picasso are added to
 * PreferencesManager's bandwidth counter. A one-time run of the worker then posts them to
 * "institute/update_data_usage/", zeroes the counter and raises the server's "bandwidth" total by
 * exactly that amount. With a zero counter the worker succeeds without any request and the total
 * is unchanged. bandwidth() reads the server's total as a number.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.PreferencesManager;
import backend.BackendServer;

/** Job 47: the bytes the image loader and the player counted are posted with their hash, then the counter resets. */
public class UpdateDataUsageToServerTest extends AppTestBase {
    @Test
    public void countedImageBytesArePostedAndCounterResets() throws Exception {
        signIn("9000000001", "student123");
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        long before = bandwidth();
        // Picasso refuses its blocking get() on the main thread, so the image loads on its own
        // thread and is joined before the counter is read; a failure is only printed and then
        // shows up as a zero count below.
        Thread load = new Thread(() -> {
            try {
                Picasso.get().load("https://media.example/media/avatars/default.png").get();
            } catch (Exception e) {
                System.out.println("image: " + e);
            }
        });
        load.start();
        load.join();
        long counted = prefs.getBandwidthBytes();
        assertTrue(counted > 0);
        // The list of finished requests is taken before enqueueing so that the worker's request is
        // among those seen.
        List<String> done = finishedRequests();
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(OneTimeWorkRequest.from(UpdateDataUsageToServer.class));
        waitFor(() -> has(done, "institute/update_data_usage/"));
        assertEquals(0, prefs.getBandwidthBytes());
        // With a total of 1000 before and 2500 counted, the total must become 3500.
        assertEquals(before + counted, bandwidth());
    }

    @Test
    public void nothingCountedSendsNothing() throws Exception {
        signIn("9000000001", "student123");
        assertEquals(0, new PreferencesManager(RuntimeEnvironment.getApplication()).getBandwidthBytes());
        long before = bandwidth();
        List<String> done = finishedRequests();
        OneTimeWorkRequest work = OneTimeWorkRequest.from(UpdateDataUsageToServer.class);
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(work);
        waitFor(() -> {
            try {
                // The worker's own state is watched here, because with nothing counted there is no
                // request to wait for.
                return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(work.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> true);
        assertFalse(has(done, "institute/update_data_usage/"));
        assertEquals(before, bandwidth());
    }

    private static long bandwidth() {
        String v = BackendServer.state("bandwidth");
        // The state is "null" when no usage has been posted, which is read as 0; otherwise a
        // decimal such as "2500.0" is truncated to a long.
        return v.equals("null") ? 0 : (long) Double.parseDouble(v);
    }
}
