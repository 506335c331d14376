/*
 * Tests MainActivity's Search tab. With no query it shows the home content's lists; a submitted
 * query replaces them with the server's results. A submitted query is also saved by
 * MySuggestionProvider and offered again by the search view's suggestions. ManifestSearchables
 * gives the search view its searchable configuration, and saved reads the provider's suggestions
 * directly.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Helper.MySuggestionProvider;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Search (job 8): the home content's lists first, then the server's results for a typed query, kept as a recent query. */
public class SearchFragmentTest extends AppTestBase {
    /** Android's search service reads an activity's searchable configuration from its manifest meta-data; Robolectric's has none. */
    @Implements(SearchManager.class)
    public static class ManifestSearchables extends ShadowSearchManager {
        /**
         * Looks up the activity's manifest entry with its meta-data and builds the SearchableInfo
         * from it through SearchableInfo's hidden static getActivityMetaData. A component that is
         * not in the package yields null, as for an activity that is not searchable.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo activity;
            try {
                activity = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, app),
                    ClassParameter.from(ActivityInfo.class, activity), ClassParameter.from(int.class, 0));
        }
    }

    static boolean saved(String query) {
        // Reads every row of the provider's suggestions path and compares the query column
        // exactly; a null cursor counts as not saved.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null)) {
            while (c != null && c.moveToNext()) if (query.equals(c.getString(c.getColumnIndex("query")))) return true;
            return false;
        }
    }

    @Test
    @Config(shadows = ManifestSearchables.class)
    public void aTypedQueryShowsTheServersResultsAndIsKept() {
        MainActivity main = openMain("9000000001", "student123");
        SearchFragment search = (SearchFragment) tab(main, R.id.navigation_search);
        assertEquals(3, search.courses.size());
        assertEquals(3, search.videos.size());
        assertEquals(1, search.authors.size());
        assertTrue(search.videos.get(0).thumbnailUrl.startsWith("https://media.example/media/"));

        search.searchView.setQuery("zzz", true); // nothing found: the course and author sections hide
        waitFor(() -> search.courses.isEmpty());
        assertEquals(View.GONE, search.getView().findViewById(R.id.rel_new).getVisibility());
        assertEquals(View.GONE, search.getView().findViewById(R.id.rel_authors).getVisibility());

        search.searchView.setQuery("physics", true);
        waitFor(() -> search.courses.size() == 1);
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.rel_new).getVisibility());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.rel_authors).getVisibility());
        assertEquals("Physics for Class 11", search.courses.get(0).title);
        assertEquals(1, search.coursesRecycler.getAdapter().getItemCount());
        assertEquals(2, search.videos.size()); // the two physics videos
        assertEquals(2, search.videosRecycler.getAdapter().getItemCount());
        assertTrue(search.videos.get(0).thumbnailUrl.startsWith("https://media.example/media/videos/"));
        assertEquals(1, search.authors.size()); // their author
        assertEquals("Ravi Kulkarni", search.authors.get(0).username);
        assertEquals(3, main.videosForYou.size()); // the home's own lists stay as they were
        // Saving the query can finish after the results arrive, so the test waits for it.
        waitFor(() -> saved("physics"));

        // the search box offers it again as a recent query
        search.searchView.performClick();
        // The adapter is held as a plain Object because its field mSearchable and method
        // getSearchManagerSuggestions are reached only by reflection.
        Object suggestions = search.searchView.getSuggestionsAdapter();
        // the query its drop-down makes for the typed text
        try (Cursor offered = ReflectionHelpers.callInstanceMethod(suggestions, "getSearchManagerSuggestions",
                ClassParameter.from(SearchableInfo.class, ReflectionHelpers.getField(suggestions, "mSearchable")),
                ClassParameter.from(String.class, "phys"), ClassParameter.from(int.class, 50))) {
            // The recent query must come back as the first row for the prefix "phys", with
            // "physics" in the first text column.
            assertTrue(offered.moveToFirst());
            assertEquals("physics", offered.getString(offered.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
    }

    @Test
    public void anEmptyQueryIsNotSent() throws InterruptedException {
        MainActivity main = openMain("9000000001", "student123");
        SearchFragment search = (SearchFragment) tab(main, R.id.navigation_search);
        // A query of two spaces is submitted; the checks below expect it to be treated as empty.
        search.searchView.setQuery("  ", true);
        // Sleeps a real second so that a reply to any request sent on a background thread would
        // have time to come back before the checks.
        Thread.sleep(1000);
        waitFor(() -> true);
        // The lists still hold the initial three courses and three videos, and nothing was saved.
        assertEquals(3, search.courses.size());
        assertEquals(3, search.videos.size());
        assertTrue(!saved("  "));
    }
}
