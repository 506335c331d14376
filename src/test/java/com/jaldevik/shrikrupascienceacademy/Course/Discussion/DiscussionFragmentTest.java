/*
 * Robolectric tests drive a course screen's discussion tab as a signed-in member would: they
 * switch the pager to the tab, type or attach content, and read the chat back by binding every
 * adapter position by hand and collecting the texts of each row. Attachments go through the attach
 * button, a menu item and a faked picker result, so a test can hand over either a plain file URI
 * or a content URI served by the nested provider. Sent images are copied under a directory named
 * "null" in the working directory, and an after-test hook deletes it so each test starts without
 * earlier copies.
 */
package com.jaldevik.shrikrupascienceacademy.Course.Discussion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.Course.Discussion.Activities.FileAttachmentActivity;
import com.jaldevik.shrikrupascienceacademy.Course.Discussion.models.Message;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import app.session.SessionHelper;

/** Job 19: a course's Discussion tab: text messages, an image and a PDF document through the Storage replacement. */
public class DiscussionFragmentTest extends AppTestBase {
    /** Where the fragment copies a sent image: $EXTERNAL_STORAGE, unset on this host, so relative to the working dir. */
    static final File UNSET_STORAGE = new File("null");

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void removeImageCopies() throws IOException {
        // Skips the cleanup when no image was sent; try-with-resources closes the directory stream
        // that Files.walk keeps open.
        if (UNSET_STORAGE.isDirectory()) try (Stream<java.nio.file.Path> files = Files.walk(UNSET_STORAGE.toPath())) {
            // Reverse order puts every child path before its parent, so each file is removed
            // before its directory; File.delete cannot remove a directory that still has entries.
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Selects pager page 3, then polls the fragment manager until a DiscussionFragment with a
     * created view appears; if several match, the last one in the list is returned.
     */
    static DiscussionFragment discussionTab(CourseDetailActivity course) {
        course.viewPager.setCurrentItem(3);
        // A one-element array lets the lambda store the found fragment, since a lambda cannot
        // assign to a local variable.
        DiscussionFragment[] tab = new DiscussionFragment[1];
        waitFor(() -> {
            // The view check skips a fragment that is attached but not yet created, so callers can
            // use getView() right away.
            for (Fragment f : course.getSupportFragmentManager().getFragments()) if (f instanceof DiscussionFragment && f.getView() != null) tab[0] = (DiscussionFragment) f;
            return tab[0] != null;
        });
        return tab[0];
    }

    /** The rows of the chat list as it binds them. */
    static List<View> rows(DiscussionFragment tab) {
        // Builds and binds a fresh holder for each position instead of reading the RecyclerView's
        // children, so rows are available even when the list was never laid out; every call
        // returns new views.
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = tab.adapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The position's view type picks the row layout, so incoming, outgoing and attachment
            // rows each get their own layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(tab.recyclerViewChat, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /**
     * Collects the texts of every row in adapter order; callers only test membership, so the order
     * itself is never relied on.
     */
    static List<String> shown(DiscussionFragment tab) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(tab)) texts(row, texts);
        return texts;
    }

    /** Taps attach, then the item, and answers the picker the fragment starts with the file. */
    static void attach(CourseDetailActivity course, DiscussionFragment tab, int item, File file) {
        attach(course, tab, item, Uri.fromFile(file));
    }

    /**
     * The taps must come in this order: the attach button opens the menu whose item starts the
     * picker.
     */
    static void attach(CourseDetailActivity course, DiscussionFragment tab, int item, Uri picked) {
        tab.getView().findViewById(R.id.image_view_attach).performClick();
        tab.getView().findViewById(item).performClick();
        // Takes the next activity the fragment started for a result, which is the picker opened by
        // the menu item.
        ShadowActivity.IntentForResult picker = shadowOf(course).getNextStartedActivityForResult();
        // Replays the picker's own intent with RESULT_OK and the picked URI as data, so the result
        // reaches the request the fragment made.
        shadowOf(course).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A file manager's document provider: it hands the picked file (one in the app's cache here) as a content URI. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has a single row with only the display name, the URI's last path segment;
            // projection, selection and order are ignored, and no size column is offered.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the URI's last segment to a cache file of the same name, opened read-only, so
            // ".../outline.pdf" reads cache/outline.pdf; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are not supported: insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Scans the whole message list and keeps overwriting the match, so it returns the most
     * recently added message of that type, or null when there is none; in these tests type 1
     * follows a typed message, 2 an image and 3 a document.
     */
    static Message last(DiscussionFragment tab, int type) {
        Message found = null;
        for (Message m : tab.conversation.getListMessageData()) if (m.msgType == type) found = m;
        return found;
    }

    @Test
    public void subscribersTextMessageShowsForEveryMember() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        DiscussionFragment tab = discussionTab(course);
        tab.editTextMessage.setText("When is the kinematics test?");
        tab.getView().findViewById(R.id.image_view_send).performClick();
        waitFor(() -> shown(tab).contains("When is the kinematics test?"));
        // The sender's name shows as its own row text prefixed by "@ ".
        assertTrue(shown(tab).contains("@ Asha Patil"));
        // A successful send also empties the input box.
        assertEquals("", tab.editTextMessage.getText().toString());

        // Signs out and opens the same course as a second account, so the message has to reach
        // another member's tab, not just the sender's own list.
        SessionHelper.logout(RuntimeEnvironment.getApplication());
        CourseDetailActivity author = openCourse("9000000002", "author123", "Physics for Class 11", "1");
        DiscussionFragment authorTab = discussionTab(author);
        waitFor(() -> shown(authorTab).contains("When is the kinematics test?"));
        Message message = last(authorTab, 1);
        // The sender id is the first account's, not the reader's.
        assertEquals("1", message.idSender);
        // indexOf finds the exact object that last() returned, so the view type checked belongs to
        // that message.
        assertEquals(21, authorTab.adapter.getItemViewType(authorTab.conversation.getListMessageData().indexOf(message)));
    }

    @Test
    public void imageAndPdfAreUploadedShownAndOpened() throws IOException {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        DiscussionFragment tab = discussionTab(course);

        File image = new File(course.getCacheDir(), "board.png");
        // A few bytes are enough here: the checks below look at the name, the stored copy and the
        // upload notification.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        attach(course, tab, R.id.attachment_gallery, image);
        waitFor(() -> last(tab, 2) != null);
        Message sent = last(tab, 2);
        assertEquals("board.png", sent.text);
        assertEquals("https://storage.example/storage/inChatAttachment/img/1/board.png", sent.downloadUrl);
        // The backend.files property names the directory the test backend stores uploads in; the
        // stored path matches the path part of the download URL.
        assertTrue(new File(System.getProperty("backend.files"), "storage/inChatAttachment/img/1/board.png").isFile());
        NotificationManager notifications = (NotificationManager) course.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification id 2 carries the upload's progress; its final text confirms the upload
        // completed.
        assertEquals("Uploading finished", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
        assertTrue(shown(tab).contains("@ Asha Patil"));

        File pdf = new File(course.getCacheDir(), "notes.pdf");
        Files.write(pdf.toPath(), onePagePdf());
        attach(course, tab, R.id.attachment_document, pdf);
        waitFor(() -> last(tab, 3) != null);
        Message doc = last(tab, 3);
        assertEquals("https://storage.example/storage/inChatAttachment/doc/1/notes.pdf", doc.downloadUrl);
        // The message can be in the list before its row shows the file name, so this waits on the
        // rendered text.
        waitFor(() -> shown(tab).contains("notes.pdf"));

        List<View> rows = rows(tab);
        // The row's progress bar is hidden once the document has been uploaded.
        assertEquals(View.GONE, rows.get(tab.conversation.getListMessageData().indexOf(doc)).findViewById(R.id.progress_bar).getVisibility());
        rows.get(tab.conversation.getListMessageData().indexOf(doc)).findViewById(R.id.file_root_container).performClick();
        Intent opened = shadowOf(course).getNextStartedActivity();
        assertEquals(FileAttachmentActivity.class.getName(), opened.getComponent().getClassName());
        // Opens the viewer with the exact intent the row started, including its extras.
        FileAttachmentActivity viewer = open(FileAttachmentActivity.class, opened);
        // The viewer fetches the document over HTTPS into its cache and shows its one A4 page.
        waitFor(() -> FileAttachmentActivity.pdfView.getCount() == 1);
        // The downloaded copy is found by its name pattern in the viewer's cache, and exactly one
        // must exist.
        File[] fetched = viewer.getCacheDir().listFiles((dir, name) -> name.startsWith("document") && name.endsWith(".pdf"));
        assertEquals(1, fetched.length);
        // Byte equality shows the viewer fetched the very file that was uploaded.
        assertArrayEquals(onePagePdf(), Files.readAllBytes(fetched[0].toPath()));
        ImageView page = (ImageView) FileAttachmentActivity.pdfView.getAdapter().getView(0, null, FileAttachmentActivity.pdfView);
        Bitmap sheet = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // The page is only checked for shape: 842 / 595 is about 1.415, and a tolerance of 0.01
        // accepts any rendered size with A4 proportions.
        assertEquals(842f / 595f, (float) sheet.getHeight() / sheet.getWidth(), 0.01f);
        // The viewer stays open, so rendering did not end in an error.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void imageAndDocumentOverTheSizeLimitAreRefused() throws IOException {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        DiscussionFragment tab = discussionTab(course);
        File image = new File(course.getCacheDir(), "huge.png");
        try (RandomAccessFile big = new RandomAccessFile(image, "rw")) {
            // setLength makes a 21 MiB file (22020096 bytes) without writing content, above the 20
            // MiB limit of 20971520 bytes.
            big.setLength(21L * 1024 * 1024);
        }
        // The list size is taken first so that any refused attachment that still slipped in would
        // change the count.
        int before = tab.conversation.getListMessageData().size();
        attach(course, tab, R.id.attachment_gallery, image);
        // The toast is read straight after the tap, so the refusal is made before any upload
        // starts.
        assertEquals("File size more than 20MB not allowed", lastToast());
        waitFor(() -> true);
        assertEquals(before, tab.conversation.getListMessageData().size());
        // Neither a message nor an uploaded copy may exist for the refused file.
        assertTrue(!new File(System.getProperty("backend.files"), "storage/inChatAttachment/img/1/huge.png").exists());

        File document = new File(course.getCacheDir(), "huge.pdf");
        try (RandomAccessFile big = new RandomAccessFile(document, "rw")) {
            big.setLength(21L * 1024 * 1024);
        }
        attach(course, tab, R.id.attachment_document, document);
        assertEquals("File size more than 20MB not allowed", lastToast());
        waitFor(() -> true);
        assertEquals(before, tab.conversation.getListMessageData().size());
        assertTrue(!new File(System.getProperty("backend.files"), "storage/inChatAttachment/doc/1/huge.pdf").exists());
    }

    @Test
    public void aDocumentFromAProviderIsMeasuredAndSent() throws IOException {
        // Registers the provider under this authority, so content URIs with it resolve to the
        // cache files below.
        Robolectric.setupContentProvider(Documents.class, "documents.example");
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        DiscussionFragment tab = discussionTab(course);
        // The big file is reached only through the provider, which gives no file path, so its size
        // has to be found through the provider.
        try (RandomAccessFile big = new RandomAccessFile(new File(course.getCacheDir(), "huge.pdf"), "rw")) {
            big.setLength(21L * 1024 * 1024);
        }
        attach(course, tab, R.id.attachment_document, Uri.parse("content://documents.example/huge.pdf"));
        assertEquals("File size more than 20MB not allowed", lastToast());

        Files.write(new File(course.getCacheDir(), "outline.pdf").toPath(), onePagePdf());
        attach(course, tab, R.id.attachment_document, Uri.parse("content://documents.example/outline.pdf"));
        waitFor(() -> last(tab, 3) != null);
        // The message text is the display name the provider's query returns.
        assertEquals("outline.pdf", last(tab, 3).text);
        // The stored upload must equal the provider's file byte for byte.
        assertArrayEquals(onePagePdf(), Files.readAllBytes(new File(System.getProperty("backend.files"), "storage/inChatAttachment/doc/1/outline.pdf").toPath()));
    }

    @Test
    public void aClosedCourseScreenTakesNoMoreMessages() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        // A second screen for the same course, fully created, whose tab is then taken through
        // pause, stop and destroy.
        ActivityController<CourseDetailActivity> closed = Robolectric.buildActivity(CourseDetailActivity.class, course.getIntent()).setup();
        // Waits until the second screen has built its pager adapter, since discussionTab switches
        // pages through it.
        waitFor(() -> closed.get().pagerAdapter != null);
        DiscussionFragment closedTab = discussionTab(closed.get());
        closed.pause().stop().destroy();

        DiscussionFragment tab = discussionTab(course);
        tab.editTextMessage.setText("Is the test on Monday?");
        tab.getView().findViewById(R.id.image_view_send).performClick();
        waitFor(() -> shown(tab).contains("Is the test on Monday?"));
        // The destroyed screen's conversation stays empty even after the live tab sends a message
        // that arrives.
        assertTrue(closedTab.conversation.getListMessageData().isEmpty());
    }

    /** A PDF document of one empty A4 page. */
    static byte[] onePagePdf() {
        // Objects get numbers 1 to 3 by position, so the "2 0 R" and "1 0 R" references rely on
        // this order; the MediaBox of 595 by 842 points is an A4 page.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Offsets are taken before each object is appended; since every character is ASCII,
            // string length equals byte count, so the first object sits at 9, the length of the
            // header line.
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The table has objects.length + 1 = 4 entries, because entry 0 is the free-list head with
        // generation 65535.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        // Each entry is a 10-digit zero-padded offset plus generation and flag, e.g. "0000000009
        // 00000 n " with its newline, 20 bytes.
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        // The trailer's Size matches the entry count, and startxref gives the byte offset of the
        // "xref" line recorded above.
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // US_ASCII keeps one byte per character, which the offsets above rely on.
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
