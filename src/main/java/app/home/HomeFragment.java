/*
 * Builds the home tab from a HomeData payload: an auto-cycling banner slider, an optional row of
 * classes, rows of new arrivals, trending courses and authors, and a videos list that grows as the
 * user scrolls. The scroll view's listener detects the bottom and, unless the stored next-page URL
 * is "null", queues a HomeVideosRequest for it. The reply comes back to handleVideosResponse,
 * which appends unseen videos to the shared list, refreshes the adapter and hides the loading bar.
 * Paging state lives in SessionHelper, not in the fragment.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import app.course.adapter.AuthorsAdapter;
import app.course.adapter.CourseAdapter;
import app.course.adapter.CourseRatingAdapter;
import app.course.adapter.ImageSliderAdapter;
import app.course.adapter.RecentClassesAdapter;
import app.course.adapter.VideosForYouAdapter;
import app.course.model.HomeData;
import app.videos.model.VideoItem;
import app.session.SessionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Created in onCreateView over the videos list, and notified by handleVideosResponse after
     * each page.
     */
    public VideosForYouAdapter videosAdapter;

    /**
     * Replaced by homeData.videos in onCreateView, so this initial empty list is used only until
     * then.
     */
    public ArrayList<VideoItem> videos = new ArrayList<>();
    final static String TAG = "HomeFragment";

    /**
     * Shown when a page is requested and hidden after the reply, after an error, or when no next
     * page exists.
     */
    public ProgressBar loadingBar;
    public HomeData homeData;

    /**
     * The no-argument constructor, which the system uses when it recreates the fragment, starts
     * from empty lists.
     */
    public HomeFragment(HomeData homeData) {
        this.homeData = homeData;
    }

    public HomeFragment() {
        this(new HomeData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An IllegalStateException from the superclass onCreate is logged and swallowed, so
        // fragment creation carries on.
        try {
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException 1039: " + e.getLocalizedMessage());
        }
    }

    public void handleVideosResponse(String response) {

        Log.d(TAG, "Response fetchNewVideos - " + response);

        try {
            //Parsing jsons
            JSONObject jobj = new JSONObject(response);
            // The reply must be an object with a results array and next and previous fields. A
            // missing results array throws JSONException before anything is stored.
            JSONArray results_json = jobj.getJSONArray("results");
            // The next page URL is kept in SessionHelper.nextVideosPageUrl. A JSON null arrives here as
            // the string "null", which loadMoreOnScroll treats as the last page. The URL is stored
            // before the items are read, so a later parse error still moves paging forward.
            SessionHelper.nextVideosPageUrl = jobj.getString("next");
            String previous = jobj.getString("previous");


            for (int i = 0; i < results_json.length(); i++) {
                JSONObject obj_in = results_json.getJSONObject(i);
                VideoItem item = new VideoItem();

                // Each listed field must be present with the right type. Otherwise JSONException
                // ends the loop, the items already appended stay in the list, and the adapter is
                // not notified.
                item.videoId = obj_in.getString("video_id");
                item.title = obj_in.getString("title");
                item.videoLength = obj_in.getString("video_length");
                item.channelName = obj_in.getString("channel_name");
                item.channelLogo = obj_in.getString("channel_logo");
                item.views = obj_in.getString("views");
                item.description = obj_in.getString("description");
                item.isDownloadable = obj_in.getBoolean("is_downloadable");
                item.isSharable = obj_in.getBoolean("is_sharable");
                item.thumbnailUrl = obj_in.getString("thumbnail_url");

                // Skip videos that are already in the list
                boolean isValid = true;
                // This does a linear scan of the whole list for each new item, comparing videoId,
                // so duplicates within the same page are caught as well. Null entries are skipped.
                for (VideoItem vid : this.videos) {
                    if (vid != null && vid.videoId.equals(item.videoId)) {
                        isValid = false;
                        break;
                    }
                }

                if (isValid) {
                    videos.add(item);
                }
            }

            //Notify the list to refresh
            videosAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("myvideolog", "error" + e.toString());
        }
        // Runs both after success and after a JSONException, so a malformed reply does not leave
        // the loading bar showing.
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Triggers on the bottom of the outer scroll view. For example, with the last child 3000 px
     * tall inside a 1200 px view, scrollY must reach 1800 while moving down; scrolling up at the
     * bottom does nothing.
     */
    public void loadMoreOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (v.getChildAt(v.getChildCount() - 1) != null) {
            if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() &&
                    scrollY > oldScrollY) {
                Log.d(TAG, "Reached at the end, need to fetch more data");

                Log.d(TAG, "Fetching new videos");
                //User has reached at the end of the page
                SessionHelper.retryCount++;
                //Show user the progress bar
                loadingBar.setVisibility(View.VISIBLE);

                //Check if there is no moreVideoData available
                if (SessionHelper.nextVideosPageUrl.equals("null")) {
                    Toast.makeText(getContext(), "No more content to load!", Toast.LENGTH_SHORT).show();
                    loadingBar.setVisibility(View.GONE);
                } else {
                    // The response goes to handleVideosResponse on this fragment. A network error
                    // hides the bar and shows the same toast as the last-page case.
                    HomeVideosRequest homeVideosRequest = new HomeVideosRequest(this, Request.Method.GET, SessionHelper.nextVideosPageUrl, this::handleVideosResponse, error -> {
                        loadingBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "No more content to load!", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error 1014 - " + error);
                    });
                    // Queued on the shared application queue under this fragment's TAG.
                    InANutshell.getInstance().addToRequestQueueWithTag(homeVideosRequest, TAG);
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        NestedScrollView homeScrollview = rootView.findViewById(R.id.nested_scroll_view_home);
        loadingBar = rootView.findViewById(R.id.video_loading_progressbar);
        SliderView sliderView = rootView.findViewById(R.id.recommended_for_you);
        sliderView.setNestedScrollingEnabled(false);
        Context context = getContext();
        // Banners come from homeData, and the slider moves every 4 seconds once startAutoCycle
        // runs.
        ImageSliderAdapter adapter = new ImageSliderAdapter(homeData.banners);

        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.THIN_WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(2);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(4); //set scroll delay in seconds :
        sliderView.startAutoCycle();

        // With no meetings, the whole classes block is hidden and that RecyclerView gets no
        // adapter.
        if (!homeData.meetings.isEmpty()) {
            RecyclerView meetingsRV = rootView.findViewById(R.id.recent_classes_recyclerview);
            meetingsRV.setNestedScrollingEnabled(false);
            // The adapter is given the hosting activity rather than the fragment's context.
            RecentClassesAdapter meetingsViewAdapter = new RecentClassesAdapter(homeData.meetings, getActivity());
            RecyclerView.LayoutManager coursesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            meetingsRV.setLayoutManager(coursesLayoutManager);
            meetingsRV.setItemAnimator(new DefaultItemAnimator());
            meetingsRV.setAdapter(meetingsViewAdapter);
        } else {
            rootView.findViewById(R.id.classes_block).setVisibility(View.GONE);
        }

        //New Arrivals Adapter
        RecyclerView recentCourseRV = rootView.findViewById(R.id.new_arrivals);
        recentCourseRV.setNestedScrollingEnabled(false);
        CourseAdapter recentViewAdapter;
        RecyclerView.LayoutManager coursesLayoutManager;
        recentViewAdapter = new CourseAdapter(homeData.newArrivals, 0);
        // Each row gets its own LinearLayoutManager, because a RecyclerView layout manager can be
        // attached to only one RecyclerView.
        coursesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recentCourseRV.setLayoutManager(coursesLayoutManager);
        recentCourseRV.setItemAnimator(new DefaultItemAnimator());
        recentCourseRV.setAdapter(recentViewAdapter);

        //Trending Courses Adapter
        RecyclerView courseRV = rootView.findViewById(R.id.trendings);
        courseRV.setNestedScrollingEnabled(false);
        CourseRatingAdapter courseViewAdapter;
        RecyclerView.LayoutManager courseLayoutManager;
        courseViewAdapter = new CourseRatingAdapter(homeData.trendingCourses, 0);
        courseLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        courseRV.setLayoutManager(courseLayoutManager);
        courseRV.setItemAnimator(new DefaultItemAnimator());
        courseRV.setAdapter(courseViewAdapter);

        //Authors Adapter
        RecyclerView clubsRV = rootView.findViewById(R.id.authors);
        clubsRV.setNestedScrollingEnabled(false);
        RecyclerView.Adapter clubAdapter;
        RecyclerView.LayoutManager clubLayoutManager;

        clubAdapter = new AuthorsAdapter(homeData.authors, 1);
        clubLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        clubsRV.setLayoutManager(clubLayoutManager);
        clubsRV.setItemAnimator(new DefaultItemAnimator());
        clubsRV.setAdapter(clubAdapter);

        //Videos For You Adapter
        RecyclerView recyclerViewVideos = rootView.findViewById(R.id.recycler_view_videos_for_you);

        // After this, videos is the same list object as homeData.videos, so later pages are
        // appended to homeData as well. When the view is created again, videos already is that
        // list and is kept.
        if (videos != homeData.videos) videos.clear();
        videos = homeData.videos;
        // The adapter wraps the same list object that handleVideosResponse appends to, so
        // notifyDataSetChanged is enough to show new pages.
        videosAdapter = new VideosForYouAdapter(getContext(), videos);

        LinearLayoutManager videosLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewVideos.setLayoutManager(videosLayoutManager);
        recyclerViewVideos.setAdapter(videosAdapter);
        recyclerViewVideos.setNestedScrollingEnabled(false);

        // Registered after videosAdapter is set, because the reply path started by
        // loadMoreOnScroll notifies that adapter.
        homeScrollview.setOnScrollChangeListener(this::loadMoreOnScroll);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) requireContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
