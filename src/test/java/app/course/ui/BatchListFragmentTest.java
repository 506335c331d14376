/*
 * Works the Batches tab of a course the author owns, course 1. Subscribers are moved between
 * batches through MultiSelectDialog, and each move is checked on the batch_id of the subscription
 * row of user 1 in course 1, as the backend stores it. A batch is created, renamed and deleted,
 * and deleting it empties that batch_id. A batch with no title is refused with a toast. An edited
 * batch keeps listing only the subscribers it still has.
 */
package app.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.course.selection.MultiSelectDialog;
import backend.BackendServer;

/** Job 24: the course author's Batches tab: create a batch with chosen subscribers, edit it, add and remove subscribers, delete it. */
@Config(qualifiers = "h2000dp")
public class BatchListFragmentTest extends AppTestBase {
    @Test
    public void theAuthorMovesASubscriberToANewBatchEditsItDeletesItAndPutsTheSubscriberBack() {
        // selectedIds is static, so ticks left from an earlier test are cleared before the picker
        // opens.
        MultiSelectDialog.selectedIds.clear();
        View tab = tab(openOwnCourse("1"), "Batches");

        Dialog details = openBatch(tab, "Morning batch");
        tap(withText(details.getWindow().getDecorView(), "Remove"));
        pick("Asha Patil");
        // Removing the subscriber from its batch leaves batch_id empty.
        waitFor(() -> "".equals(asha().get("batch_id")));

        tap(withText(tab, "New batch"));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edt_batch_name)).setText("Evening batch");
        ((EditText) create.findViewById(R.id.edt_batch_description)).setText("Mon to Fri, 6 pm");
        // Tapping this field opens the subscriber picker that pick then works on.
        tap(create.findViewById(R.id.textInputLayoutUploadVideo));
        pick("Asha Patil");
        tap(withText(create.getWindow().getDecorView(), "CREATE"));
        waitFor(() -> row(tab, "Evening batch") != null);
        Map<String, String> evening = batch("Evening batch");
        // The subscriber's batch_id now holds the new batch's id.
        assertEquals(evening.get("id"), asha().get("batch_id"));

        Dialog opened = openBatch(tab, "Evening batch");
        tap(withText(opened.getWindow().getDecorView(), "Edit"));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_batch_name)).setText("Evening batch B");
        tap(withText(edit.getWindow().getDecorView(), "Update"));
        waitFor(() -> row(tab, "Evening batch B") != null);
        assertEquals("Evening batch B", batch("Evening batch B").get("title"));

        tap(withText(row(tab, "Evening batch B"), "Delete"));
        waitFor(() -> row(tab, "Evening batch B") == null);
        assertTrue(BackendServer.rows("batches").stream().noneMatch(b -> b.get("title").startsWith("Evening")));
        // Deleting the batch empties the subscriber's batch_id again, as a plain removal does.
        assertEquals("", asha().get("batch_id"));

        Dialog morning = openBatch(tab, "Morning batch");
        tap(withText(morning.getWindow().getDecorView(), "Add"));
        pick("Asha Patil");
        // Adding the subscriber back into the morning batch sets batch_id to 1.
        waitFor(() -> "1".equals(asha().get("batch_id")));
    }

    @Test
    public void aBatchWithoutATitleIsNotCreated() {
        int before = BackendServer.rows("batches").size();
        View tab = tab(openOwnCourse("1"), "Batches");
        tap(withText(tab, "New batch"));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edt_batch_description)).setText("No title given");
        tap(withText(create.getWindow().getDecorView(), "CREATE"));
        // The toast is checked right away, and the number of batches stays as it was.
        assertEquals("Title or description is empty", lastToast());
        assertEquals(before, BackendServer.rows("batches").size());
    }

    @Test
    public void anEditedBatchListsOnlyItsOwnSubscribers() {
        MultiSelectDialog.selectedIds.clear();
        View tab = tab(openOwnCourse("1"), "Batches");
        // The finished-request list is taken before the actions; has then waits for a named
        // request to appear in it.
        List<String> done = finishedRequests();
        tap(withText(openBatch(tab, "Morning batch").getWindow().getDecorView(), "Remove"));
        pick("Asha Patil");
        waitFor(() -> has(done, "remove_subscribers_to_batch"));

        Dialog morning = openBatch(tab, "Morning batch");
        tap(withText(morning.getWindow().getDecorView(), "Edit"));
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update"));
        waitFor(() -> has(done, "edit_batch"));
        // The dialog opened before the edit lists no subscribers, so the update does not bring
        // back the one removed earlier.
        assertEquals(0, ((RecyclerView) morning.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /** Ticks this subscriber in the open MultiSelectDialog (unless ticked already) and taps Done. */
    static void pick(String name) {
        // Waits for a dialog that has a Done button, because the picker may open after the tap
        // that asks for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.done) != null);
        Dialog select = ShadowDialog.getLatestDialog();
        View row = row(select.getWindow().getDecorView(), name);
        // The subscriber's name is the failure message when no row shows it.
        assertNotNull(name, row);
        if (!((CheckBox) row.findViewById(R.id.dialog_item_checkbox)).isChecked()) tap(row);
        tap(select.findViewById(R.id.done));
    }

    static Dialog openBatch(View tab, String title) {
        tap(row(tab, title));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The subscription row of user 1 in course 1; get() throws if that row is gone.
     */
    static Map<String, String> asha() {
        return BackendServer.rows("subscriptions").stream().filter(s -> s.get("user_id").equals("1") && s.get("course_id").equals("1")).findFirst().get();
    }

    /**
     * First batch whose title matches exactly; get() throws if there is none.
     */
    static Map<String, String> batch(String title) {
        return BackendServer.rows("batches").stream().filter(b -> b.get("title").equals(title)).findFirst().get();
    }


}
