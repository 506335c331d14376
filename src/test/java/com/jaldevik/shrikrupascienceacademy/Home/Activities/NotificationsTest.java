/*
 * Tests the Notifications screen. The bell on MainActivity launches it, and once its list has an
 * adapter, the last row holds the seeded announcement, because rows run newest first.
 * parseAnnouncements is also fed a JSON array directly. Parsing stops at the first entry that
 * lacks its message or timestamp, so the whole third entry after the broken second one is not read
 * either.
 */
package com.jaldevik.shrikrupascienceacademy.Home.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import app.course.model.NamedEntry;

/** Notifications (job 26): the bell lists the institute's announcements. */
public class NotificationsTest extends AppTestBase {
    @Test
    public void theBellListsTheInstitutesAnnouncements() {
        MainActivity main = openMain("9000000001", "student123");
        started();
        main.findViewById(R.id.notification_button).performClick();
        Intent intent = started();
        assertEquals(Notifications.class.getName(), intent.getComponent().getClassName());
        Notifications screen = open(Notifications.class, intent);
        waitFor(() -> screen.recyclerView.getAdapter() != null);
        RecyclerView list = screen.recyclerView;
        assertTrue(list.getAdapter().getItemCount() >= 1);
        // With n rows, the oldest is at index n - 1.
        int last = list.getAdapter().getItemCount() - 1; // newest first; the seed's one is the oldest
        assertEquals("The academy is closed on Monday for the holiday.", ((TextView) row(list, last).findViewById(R.id.txt_notification)).getText().toString());
    }

    @Test
    public void anAnnouncementWithoutItsFieldsEndsTheList() throws Exception {
        MainActivity main = openMain("9000000001", "student123");
        Notifications screen = open(Notifications.class, new Intent(main, Notifications.class));
        // Only the first of the three entries is whole; a result size of 1 shows that parsing ends
        // at the broken entry rather than skipping it.
        List<NamedEntry> read = screen.parseAnnouncements(new JSONArray("[{\"id\":\"1\",\"message\":\"Exam on Friday\",\"timestamp\":\"1714550400\"},{\"id\":\"2\"},{\"id\":\"3\",\"message\":\"x\",\"timestamp\":\"1\"}]"));
        assertEquals(1, read.size());
        // The entry's name field carries the announcement's message.
        assertEquals("Exam on Friday", read.get(0).name);
    }
}
