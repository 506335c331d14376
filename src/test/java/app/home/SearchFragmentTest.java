package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Helper.MySuggestionProvider;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Search (job 8): the home content's lists first, then the server's results for a typed query, kept as a recent query. */
public class SearchFragmentTest extends AppTestBase {
    static boolean saved(String query) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null)) {
            while (c != null && c.moveToNext()) if (query.equals(c.getString(c.getColumnIndex("query")))) return true;
            return false;
        }
    }

    @Test
    public void aTypedQueryShowsTheServersResultsAndIsKept() {
        MainActivity main = openMain("9000000001", "student123");
        SearchFragment search = (SearchFragment) tab(main, R.id.navigation_search);
        assertEquals(3, search.courses.size());
        assertEquals(3, search.videos.size());
        assertEquals(1, search.authors.size());
        assertTrue(search.videos.get(0).thumbnailUrl.startsWith("https://media.example/media/"));

        search.searchView.setQuery("physics", true);
        waitFor(() -> search.courses.size() == 1);
        assertEquals("Physics for Class 11", search.courses.get(0).title);
        assertEquals(1, search.coursesRecycler.getAdapter().getItemCount());
        assertEquals(2, search.videos.size()); // the two physics videos
        assertEquals(2, search.videosRecycler.getAdapter().getItemCount());
        assertTrue(search.videos.get(0).thumbnailUrl.startsWith("https://media.example/media/videos/"));
        assertEquals(1, search.authors.size()); // their author
        assertEquals("Ravi Kulkarni", search.authors.get(0).username);
        assertEquals(3, main.videosForYou.size()); // the home's own lists stay as they were
        waitFor(() -> saved("physics"));
    }

    @Test
    public void anEmptyQueryIsNotSent() throws InterruptedException {
        MainActivity main = openMain("9000000001", "student123");
        SearchFragment search = (SearchFragment) tab(main, R.id.navigation_search);
        search.searchView.setQuery("  ", true);
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(3, search.courses.size());
        assertEquals(3, search.videos.size());
        assertTrue(!saved("  "));
    }
}
