/*
 * Shows search results in three sections: a vertical list of videos and horizontal lists of
 * courses and authors. The lists live in a HomeData object, and after onCreateView the fragment's
 * list fields point at those same lists. Submitting a query saves it as a recent suggestion and
 * queues a POST SearchQueryRequest, with parseResponse as its success callback and logError as its
 * error callback. parseResponse refills the shared lists in place, rebuilds each adapter and
 * updates section visibility. onCreateView must have run before a response arrives, because
 * parseResponse uses the recycler and layout fields it sets.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.jaldevik.shrikrupascienceacademy.Helper.MySuggestionProvider;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import app.course.adapter.CourseRatingAdapter;
import app.course.adapter.AuthorsAdapter;
import app.course.adapter.VideosForYouAdapter;
import app.course.model.Author;
import app.course.model.Course;
import app.course.model.HomeData;
import app.videos.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    /**
     * Starts as the fragment's own empty list and is replaced by data.courses in onCreateView; the
     * videos and authors fields follow the same pattern.
     */
    public ArrayList<Course> courses = new ArrayList<Course>();
    public CourseRatingAdapter courseAdapter;
    public RecyclerView coursesRecycler;
    public RelativeLayout relCourse;

    public SearchView searchView;
    public AuthorsAdapter authorAdapter;
    public RecyclerView authorsRecycler;
    public RelativeLayout relativeLayoutAuthors;
    public ArrayList<Author> authors = new ArrayList<Author>();

    public VideosForYouAdapter videoAdapter;
    public RecyclerView videosRecycler;
    public ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Owner of the result lists; once onCreateView has run, every edit through the fields also
     * changes these lists.
     */
    public HomeData data;

    public SearchFragment() {
        // Required public no-argument constructor
        this(new HomeData());
    }

    /**
     * data must be set before onCreateView runs. The no-argument constructor sets it to empty
     * lists.
     */
    public SearchFragment(HomeData data) {
        this.data = data;
    }

    /**
     * Linear scan that returns false at the first non-null entry whose id equals str_user_id, and
     * true otherwise, including for an empty list. Example: ids ["a","b"] with "b" gives false,
     * with "c" gives true. Called once per parsed author, so building a list of n authors does
     * about n²/2 comparisons.
     */
    public static boolean isNewAuthor(List<Author> authors, String str_user_id) {
        for (Author author : authors) {
            if (author != null && author.id.equals(str_user_id)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the fragment for options menu callbacks from its host activity.
        setHasOptionsMenu(true);

    }

    @SuppressLint("HardwareIds")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // Once the fields point at data's lists (after the first call), the clear() calls are
        // skipped, so data's own lists stay. From then on the fields share data's lists, so
        // parseResponse edits them in place.
        if (videos != data.searchVideos) videos.clear();
        videos = data.searchVideos;
        if (courses != data.courses) courses.clear();
        courses = data.courses;
        if (authors != data.searchAuthors) authors.clear();
        authors = data.searchAuthors;

        View v = inflater.inflate(R.layout.fragment_search,
                container, false);

        NestedScrollView nestedScrollView = v.findViewById(R.id.nested_scroll_view_home);

        searchView = v.findViewById(R.id.action_search);

        coursesRecycler = v.findViewById(R.id.recent_course);

        relCourse = v.findViewById(R.id.rel_new);

        relativeLayoutAuthors = v.findViewById(R.id.rel_authors);

        // With nested scrolling off, the enclosing NestedScrollView handles the scrolling instead
        // of this horizontal list.
        coursesRecycler.setNestedScrollingEnabled(false);
        // The adapter receives the same list object that parseResponse later clears and refills.
        courseAdapter = new CourseRatingAdapter(courses, 0);
        RecyclerView.LayoutManager coursesLayoutManager;
        coursesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        coursesRecycler.setLayoutManager(coursesLayoutManager);
        coursesRecycler.setItemAnimator(new DefaultItemAnimator());
        coursesRecycler.setAdapter(courseAdapter);


        authorsRecycler = v.findViewById(R.id.recent_authers);

        authorsRecycler.setNestedScrollingEnabled(false);
        authorAdapter = new AuthorsAdapter(authors, 1);
        RecyclerView.LayoutManager authorsLayoutManager;
        authorsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        authorsRecycler.setLayoutManager(authorsLayoutManager);
        authorsRecycler.setItemAnimator(new DefaultItemAnimator());
        authorsRecycler.setAdapter(authorAdapter);

        // Section visibility is set here from the lists as they are now, and again by
        // parseResponse when results arrive.
        if(courses.isEmpty()){

            relCourse.setVisibility(View.GONE);

        }else {

            relCourse.setVisibility(View.VISIBLE);

        }
        if(authors.isEmpty()){

            relativeLayoutAuthors.setVisibility(View.GONE);

        }else {

            relativeLayoutAuthors.setVisibility(View.VISIBLE);

        }

        videosRecycler = v.findViewById(R.id.recycler_view_videos_for_you);
        // The video section has no container whose visibility is toggled, unlike the course and
        // author sections.
        videoAdapter = new VideosForYouAdapter(getContext(),videos);
        RecyclerView.LayoutManager videosLayoutManager;
        videosLayoutManager = new LinearLayoutManager(getContext());
        videosRecycler.setLayoutManager(videosLayoutManager);
        videosRecycler.setAdapter(videoAdapter);
        videosRecycler.setNestedScrollingEnabled(false);

        // Looked up once here and captured by the click listener below.
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);

        // On tap, attaches the host activity's searchable configuration and expands the search
        // field.
        searchView.setOnClickListener(view -> {
                if (null != searchView) {

                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                    searchView.setIconified(false);
                }
            });

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the submitted text as a recent query through the suggestion provider's
                // authority and mode before the request is sent.
                new SearchRecentSuggestions(getContext(), MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE).saveRecentQuery(query, null);
                // The request keeps a reference to this fragment so it can build auth headers from
                // the host activity when Volley sends it.
                InANutshell.getInstance().addToRequestQueue(new SearchQueryRequest(SearchFragment.this, Request.Method.POST, "https://portal.example/home/search/", SearchFragment.this::parseResponse, SearchFragment::logError, query));
                // Returning false lets SearchView run its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing does not trigger a search; only submit does.
                return false;
            }
        });



        return v;
    }

    /**
     * Only logs; the lists and views keep their previous contents.
     */
    public static void logError(VolleyError error) {
        Log.e("SearchFragment", "Error 1014 - " + error);
    }

    /**
     * Each section is parsed in its own try block, so a missing or malformed section does not stop
     * the others. If a field is missing partway through a section, the items added before it stay
     * in the list and the adapter and visibility steps for that section are skipped. The outer
     * catch is reached only when the response text is not a JSON object.
     */
    public void parseResponse(String response){

        Log.e("response_seaech", response);

        try {
            JSONObject jObj = new JSONObject(response);

            try {
                // getString returns the text of the value, so new JSONArray accepts either a real
                // JSON array or a string holding array text.
                String videos_data = jObj.getString("videos_data");

                JSONArray videoSearchArray = new JSONArray(videos_data);

                // Clears in place, so data.searchVideos loses the previous results as well.
                videos.clear();
                for (int i = 0; i < videoSearchArray.length(); i++) {

                    JSONObject jsonObject = videoSearchArray.getJSONObject(i);
                    VideoItem videoItem = new VideoItem();
                    videoItem.videoId = jsonObject.getString("str_video_id");
                    videoItem.title = jsonObject.getString("title");
                    videoItem.videoLength = jsonObject.getString("video_length");
                    videoItem.channelName = jsonObject.getString("channel_name");
                    // The channel logo path is appended to the storage base URL, while the video
                    // thumbnail_url below is stored as received.
                    String url = "https://storage.example/"+jsonObject.getString("channel_logo");
                    Log.e("url", url);
                    videoItem.channelLogo = url;
                    videoItem.views = jsonObject.getString("views");
                    videoItem.description = jsonObject.getString("description");
                    // Any missing key or non-boolean value throws here and ends the video section
                    // for this response.
                    videoItem.isDownloadable = jsonObject.getBoolean("is_downloadable");
                    videoItem.isSharable = jsonObject.getBoolean("is_sharable");
                    videoItem.thumbnailUrl = jsonObject.getString("thumbnail_url");


                    videos.add(videoItem);
                }

                // Builds a new adapter and layout manager on each response instead of notifying
                // the existing adapter.
                videoAdapter =new VideosForYouAdapter(getContext(), videos);
                RecyclerView.LayoutManager videosLayoutManager;
                videosLayoutManager = new LinearLayoutManager(getContext());
                videosRecycler.setLayoutManager(videosLayoutManager);
                videosRecycler.setAdapter(videoAdapter);
                videosRecycler.setNestedScrollingEnabled(false);


            } catch (Exception e) {
            }


            try {
                String course_data = jObj.getString("course_data");

                JSONArray courseSearchArray = new JSONArray(course_data);

                // Not reached when course_data is missing, so the previous course results stay in
                // that case.
                courses.clear();
                for (int i = 0; i < courseSearchArray.length(); i++) {
                    JSONObject jsonObject = courseSearchArray.getJSONObject(i);
                    Course course = new Course();
                    course.id = jsonObject.getString("str_course_id");
                    course.title = jsonObject.getString("title");
                    course.ratings = jsonObject.getString("ratings");
                    course.channelName = jsonObject.getString("channel_name");
                    // Unlike video thumbnails, course thumbnail paths get the storage base URL
                    // prefix.
                    String url = "https://storage.example/"+jsonObject.getString("thumbnail_url");
                    course.thumbnailUrl = url;
                    course.pricing = jsonObject.getString("pricing");

                    courses.add(course);
                }

                courseAdapter = new CourseRatingAdapter(courses, 0);
                RecyclerView.LayoutManager coursesLayoutManager;
                coursesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                coursesRecycler.setLayoutManager(coursesLayoutManager);
                coursesRecycler.setItemAnimator(new DefaultItemAnimator());
                coursesRecycler.setAdapter(courseAdapter);
                // Runs only when the whole course section parses, so visibility is left unchanged
                // if a course entry fails.
                relCourse.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);

            } catch (Exception e) {

            }


            try {
                String my_author_data = jObj.getString("author_data");

                JSONArray authorSearchArray = new JSONArray(my_author_data);

                // Cleared only here; author_video_data below appends to the same list. If
                // author_data is missing, the previous authors stay and the video authors are
                // added to them.
                authors.clear();
                for (int i = 0; i < authorSearchArray.length(); i++) {

                    JSONObject jsonObject = authorSearchArray.getJSONObject(i);
                    Author author = new Author();

                    author.id = jsonObject.getString("str_user_id");
                    author.rating = jsonObject.getString("like");
                    author.username = jsonObject.getString("channel_name");
                    String url = "https://storage.example/"+jsonObject.getString("channel_logo");
                    author.avatarUrl = url;
                    author.description = "";

                    // Keeps the first author with a given id. Example: author_data ids [u1,u2]
                    // followed by author_video_data ids [u2,u3] gives [u1,u2,u3].
                    if (isNewAuthor(authors,author.id)) {
                            authors.add(author);
                        }


                }


            } catch (Exception e) {

            }


            try {
                // Parsed the same way as author_data, but without clearing the list first.
                String my_author_video_data = jObj.getString("author_video_data");

                JSONArray authorVideoSearchArray = new JSONArray(my_author_video_data);

                for (int i = 0; i < authorVideoSearchArray.length(); i++) {
                    JSONObject jsonObject = authorVideoSearchArray.getJSONObject(i);
                    Author author = new Author();
                    author.id = jsonObject.getString("str_user_id");
                    author.rating = jsonObject.getString("like");
                    author.username = jsonObject.getString("channel_name");
                    String url = "https://storage.example/"+jsonObject.getString("channel_logo");
                    author.avatarUrl = url;
                    author.description = "";

                    if (isNewAuthor(authors,author.id)) {
                            authors.add(author);
                        }

                }


            } catch (Exception e) {

            }


            // Runs after both author sections whatever their outcome, so the author list and its
            // visibility are refreshed on any response that is a JSON object.
            authorAdapter = new AuthorsAdapter(authors, 1);
            RecyclerView.LayoutManager authorsLayoutManager;
            authorsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            authorsRecycler.setLayoutManager(authorsLayoutManager);
            authorsRecycler.setItemAnimator(new DefaultItemAnimator());
            authorsRecycler.setAdapter(authorAdapter);
            relativeLayoutAuthors.setVisibility(authors.isEmpty() ? View.GONE : View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("myvideolog", "error" + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
