/*
 * Tests for the licence worker, started either by the main screen or directly through WorkManager,
 * against a licence server that refuses. Each test records finished requests, waits until the
 * get_license request has completed, then checks that the licence table, read through
 * getImageData, is empty. A helper stores a licence row and backdates it 13 hours, so a test can
 * also show that an expired licence is cleared on both the refused and the failed-request paths.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;

/** Job 46: the licence worker asks the licence server, which always refuses; no licence is stored. */
public class GetLicenseWorkerTest extends AppTestBase {
    @Test
    public void startRunsTheWorkerRefusedLicenceLeavesNoneAndExpiredOneIsCleared() {
        Intent main = signIn("9000000001", "student123");
        // The expired licence is added before the main screen opens, so the worker started there
        // must remove it.
        addExpiredLicence();
        // Requests are recorded from this point on, before anything that could send the licence
        // request.
        List<String> done = finishedRequests();
        open(MainActivity.class, main);
        waitFor(() -> has(done, "channel/get_license/"));
        // An empty table means no new licence was stored and the expired one did not survive.
        assertTrue(new AppDatabase(RuntimeEnvironment.getApplication()).getImageData().isEmpty());
    }

    @Test
    public void workerThroughWorkManagerStoresNoLicence() throws Exception {
        signIn("9000000001", "student123");
        List<String> done = finishedRequests();
        OneTimeWorkRequest work = OneTimeWorkRequest.from(GetLicenseWorker.class);
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(work);
        waitFor(() -> has(done, "channel/get_license/"));
        // get() blocks until the work's state is known; the worker reports success even though the
        // server refused.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(work.getId()).get().getState());
        assertTrue(new AppDatabase(RuntimeEnvironment.getApplication()).getImageData().isEmpty());
    }

    @Test
    public void failedRequestClearsExpiredLicence() {
        // Nobody is logged in: the request fails (401) and the worker's error path drops the expired licence.
        addExpiredLicence();
        List<String> done = finishedRequests();
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(OneTimeWorkRequest.from(GetLicenseWorker.class));
        waitFor(() -> has(done, "channel/get_license/"));
        assertTrue(new AppDatabase(RuntimeEnvironment.getApplication()).getImageData().isEmpty());
    }

    /** A licence row stored more than 12 hours ago. */
    private static void addExpiredLicence() {
        // Stores one licence row through the app's own insert method.
        new AppDatabase(RuntimeEnvironment.getApplication()).insertImage("old-licence", "old-key", "status");
        SQLiteDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Moves every row's timestamp 13 hours back using SQLite's UTC clock, past the 12-hour
        // limit.
        db.execSQL("UPDATE image SET timedata = datetime('now', '-13 hours')");
        db.close();
        // Confirms the precondition: the app's own expiry query now returns this row.
        assertTrue(!new AppDatabase(RuntimeEnvironment.getApplication()).getExpiredImageData().isEmpty());
    }
}
