/*
 * Shows one author's profile, videos and courses in a tabbed ViewPager. onCreate reads "author_id"
 * from the starting intent, shows a loading overlay and queues a GET request. handleAuthorResponse
 * parses the reply into VideoItem and Course lists and a ChannelData, then attaches a
 * ChannelPagerAdapter to the ViewPager and TabLayout and sets the title. If the request fails,
 * onAuthorError hides the overlay and attaches the pager without any parsed data. authorInfo is
 * the state that the parsing hands on to the pager and the title.
 */
package com.jaldevik.shrikrupascienceacademy.Author;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.channel.ChannelData;
import app.channel.ChannelPagerAdapter;
import app.channel.HeadersRequest;
import app.course.model.Course;
import app.videos.model.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorsDetail extends AppCompatActivity {
    /**
     * Set only in handleAuthorResponse, and only once "author_data" parses as an array. Until then
     * it is null.
     */
    public ChannelData authorInfo;
    public TextView titleView;
    public AVLoadingIndicatorView loadingIndicator;
    public View dialogView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        titleView=findViewById(R.id.title);


        ImageView backbutton=findViewById(R.id.back_button);
        backbutton.setOnClickListener(v -> onBackPressed());

        // Appended to the URL as is. If the extra is missing, getStringExtra gives null, which
        // string concatenation turns into the text "null".
        String id=getIntent().getStringExtra("author_id");

        loadingIndicator = findViewById(R.id.avi);
        dialogView = findViewById(R.id.dialog_view);
        // Both lists are filled in handleAuthorResponse before ChannelData is built, so they are
        // complete by the time authorInfo receives them.
        final ArrayList<VideoItem> Videolist = new ArrayList<VideoItem>();
        final ArrayList<Course> Courselist = new ArrayList<Course>();
        dialogView.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        final String url = "https://learning-portal.example/channel/get_author_details/?author_id=" + id;
        // Both callbacks only forward to the methods below. Volley delivers them on the main
        // thread, so those methods can touch views.
        HeadersRequest strReq = new HeadersRequest(this, Request.Method.GET, url, response -> {
            handleAuthorResponse(Videolist,Courselist,id,response);
        }, error -> {
            onAuthorError(id,error);
        });


        InANutshell.getInstance().addToRequestQueueWithTag(strReq, "AuthorDetailActivity");

    }
    /**
     * Each of the three sections is parsed in its own try, so a bad videos or courses block does
     * not stop the others. A failure partway through an array keeps the items added before it: if
     * the third video lacks "views", the list holds two videos. The pager is always set up after
     * parsing, and the title only when authorInfo exists.
     */
    public void handleAuthorResponse( final ArrayList<VideoItem> Videolist,final ArrayList<Course> Courselist, String id, String response) {
        Log.e("response_seaech",response);
        // The overlay is hidden before parsing, so it disappears even when the reply cannot be
        // read.
        dialogView.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();

        try {

            // Parse json response into friendly java objects
            JSONObject jObj = new JSONObject(response);

            try {
                JSONArray json_videos = new JSONArray(jObj.getString("videos_data"));
                for (int i = 0; i < json_videos.length(); i++) {
                    JSONObject singlevideo = json_videos.getJSONObject(i);

                    VideoItem videoItem = new VideoItem();
                    videoItem.videoId = singlevideo.getString("str_video_id");
                    videoItem.title = singlevideo.getString("title");
                    videoItem.videoLength = singlevideo.getString("video_length");
                    videoItem.channelName = singlevideo.getString("channel_name");
                    videoItem.channelLogo = "https://media-storage.example/" + singlevideo.getString("channel_logo");
                    videoItem.views = singlevideo.getString("views");
                    videoItem.description = singlevideo.getString("description");
                    // getBoolean also accepts the strings "true" and "false". Any other value
                    // throws and ends the video loop.
                    videoItem.isDownloadable = singlevideo.getBoolean("is_downloadable");
                    videoItem.isSharable = singlevideo.getBoolean("is_sharable");
                    videoItem.thumbnailUrl = singlevideo.getString("thumbnail_url");
                    Videolist.add(videoItem);
                }
            } catch (Exception e) {
                Log.e("myvideolog1", "error" + e.toString());

            }
            try {
                JSONArray json_course = new JSONArray(jObj.getString("course_data"));
                for (int i = 0; i < json_course.length(); i++) {
                    JSONObject singleCourse = json_course.getJSONObject(i);
                    Course courseItem = new Course();
                    courseItem.id = singleCourse.getString("str_course_id");
                    courseItem.title = singleCourse.getString("title");
                    courseItem.ratings = singleCourse.getString("ratings");
                    courseItem.channelName = singleCourse.getString("channel_name");
                    courseItem.thumbnailUrl = singleCourse.getString("thumbnail_url");
                    courseItem.pricing = singleCourse.getString("pricing");

                    Courselist.add(courseItem);

                }
            } catch (Exception e) {
                Log.e("myvideolog2", "error" + e.toString());

            }


            JSONArray json_author = null;
            try {
                json_author = new JSONArray(jObj.getString("author_data"));
                // If the author array is empty, getJSONObject(0) throws, and authorInfo keeps the
                // lists but none of the author fields.
                authorInfo = new ChannelData(Courselist,Videolist);

                JSONObject authorDetails = json_author.getJSONObject(0);

                authorInfo.channelId = authorDetails.getString("id");
                authorInfo.rating = authorDetails.getString("rating");
                authorInfo.instructorName = authorDetails.getString("username");
                authorInfo.instructorAvatar = authorDetails.getString("avatar");
                authorInfo.studentsCount = authorDetails.getString("count_student");
                authorInfo.email = authorDetails.getString("email");
                authorInfo.coursesCount = authorDetails.getString("count_course");

                authorInfo.bio=authorDetails.getString("bio");
                // phone_no is optional: without it the other author fields stay filled and phone
                // keeps its default.
                try {
                    authorInfo.phone = authorDetails.getString("phone_no");
                }catch (Exception E){}
            } catch (Exception e) {
                Log.e("myvideolog3", "error" + e.toString());

            }
        } catch (JSONException e) {
            // JSON error
            e.printStackTrace();
            Log.e("myvideolog", "error" + e.toString());
        }
        // authorInfo is still null here if the reply was not JSON or "author_data" was missing or
        // not an array.
        final ChannelPagerAdapter adapter = new ChannelPagerAdapter(getApplicationContext(), getSupportFragmentManager(), authorInfo);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        if (authorInfo != null) {
            titleView.setText(authorInfo.instructorName);
        }

    }
/**
 * Runs when the request fails. handleAuthorResponse has not set authorInfo, so the pager and tabs
 * are built with null data and the title is left unchanged.
 */
public void onAuthorError(String id, VolleyError error) {
    dialogView.setVisibility(View.INVISIBLE);
    loadingIndicator.hide();

    Log.e("AuthorDetailActivity", "Error " + 1014 + " - " + error);

    final ChannelPagerAdapter adapter = new ChannelPagerAdapter(getApplicationContext(), getSupportFragmentManager(), authorInfo);
    ViewPager viewPager = findViewById(R.id.view_pager);
    viewPager.setAdapter(adapter);
    TabLayout tabLayout = findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);

}

    @Override
    public void onResume() {
        super.onResume();

    }
}
