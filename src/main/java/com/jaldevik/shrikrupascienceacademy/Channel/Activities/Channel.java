/*
 * Shows the signed-in author's channel: it fetches the author's videos, courses and profile from
 * the server, packs them into a ChannelData and hands it to a tabbed ViewPager. The videos_data,
 * course_data and author_data arrays are parsed in separate try blocks, so a failure in one still
 * lets the others fill in. The pager is built whether the request succeeds or fails; when author
 * data is missing the adapter receives whatever author currently holds. After sending the request,
 * onCreate separately checks the local database and the "uploading" preference, and starts a full
 * course data refresh only when both are idle.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.tabs.TabLayout;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.channel.adapter.MyChannelPagerAdapter;
import app.channel.request.ChannelRequest;
import app.core.AppDatabase;
import app.course.model.Course;
import app.videos.model.VideoItem;
import app.channel.ChannelData;
import app.session.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends AppCompatActivity {

/**
 * Set only when author_data parses as an array; otherwise it keeps its previous value, which is
 * null on a fresh activity, and that value is still passed to the pager adapter.
 */
public ChannelData author;
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // Initialize the views
        TextView title = findViewById(R.id.title);
        title.setText("My Channel");
        ImageView back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(v -> onBackPressed());
        // These lists are filled inside the response callback and shared by reference with the
        // ChannelData built there.
        ArrayList<Course> courses = new ArrayList<>();

        ArrayList<VideoItem>videos = new ArrayList<>();
        Log.e("id_author", SessionHelper.authState.id);

        // The author id from SessionHelper.authState goes into the query string; the lambdas below
        // run later, when the request completes.
        ChannelRequest stringRequest = new ChannelRequest(this, Request.Method.GET, "https://service.example/channel/get_author_details/?author_id=" + SessionHelper.authState.id,
                response -> {
                    Log.e("response_seaech", response);

                    JSONArray videosArray;
                    JSONArray coursesArray;
                    JSONArray authorArray;
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String key_videos_data = "videos_data";
                        // Any missing key or bad value inside a video stops the loop at that
                        // entry; videos added before it are kept.
                        try {
                            String jsonVideosString = jsonObject.getString(key_videos_data);
                            videosArray = new JSONArray(jsonVideosString);
                            for (int i = 0; i < videosArray.length(); i++) {
                                JSONObject video = videosArray.getJSONObject(i);
                                VideoItem videoItem = new VideoItem();
                                videoItem.videoId = video.getString("str_video_id");
                                videoItem.title = video.getString("title");
                                videoItem.videoLength = video.getString("video_length");
                                videoItem.channelName = video.getString("channel_name");
                                // The server sends only the logo's relative path, so the storage
                                // base address is prepended here.
                                videoItem.channelLogo = "https://storage.example/"+video.getString("channel_logo");
                                videoItem.views = video.getString("views");
                                videoItem.description = video.getString("description");
                                videoItem.isDownloadable=video.getBoolean("is_downloadable");
                                videoItem.isSharable=video.getBoolean("is_sharable");
                                videoItem.thumbnailUrl=video.getString("thumbnail_url");
                                videoItem.videoSize=video.getString("video_size");
                                videoItem.tags=video.getString("tags");
                                videos.add(videoItem);
                            }
                        } catch (Exception e) {
                            Log.e("myvideolog1", "error"+e.toString());
                        }

                        String key_courses_data = "course_data";
                        try {
                            String jsonCoursesString = jsonObject.getString(key_courses_data);
                            coursesArray = new JSONArray(jsonCoursesString);
                            for (int i = 0; i < coursesArray.length(); i++) {
                                JSONObject courseObjet = coursesArray.getJSONObject(i);
                                Course courseItem = new Course();
                                courseItem.id = courseObjet.getString("str_course_id");
                                courseItem.title = courseObjet.getString("title");
                                courseItem.ratings = courseObjet.getString("ratings");
                                courseItem.channelName = courseObjet.getString("channel_name");
                                courseItem.thumbnailUrl = courseObjet.getString("thumbnail_url");
                                courseItem.pricing=courseObjet.getString("pricing");
                                courses.add(courseItem);
                            }
                        } catch (Exception e) {
                            Log.e("myvideolog2", "error"+e.toString());
                        }




                        String key_author_data = "author_data";
                        try {
                            String jsonAuthorString = jsonObject.getString(key_author_data);
                            authorArray = new JSONArray(jsonAuthorString);
                            // author wraps the same courses and videos lists filled above, so it
                            // is created only after both loops have run.
                            author = new ChannelData(courses, videos);


                            // Only the first element of author_data is read as the profile.
                            JSONObject authorDetails = authorArray.getJSONObject(0);
                            author.channelId=authorDetails.getString("id");
                            author.rating=authorDetails.getString("rating");
                            author.instructorName=authorDetails.getString("username");
                            author.instructorAvatar=authorDetails.getString("avatar");
                            author.studentsCount=authorDetails.getString("count_student");
                            author.email=authorDetails.getString("email");
                            author.coursesCount=authorDetails.getString("count_course");
                            author.bio=authorDetails.getString("bio");

                        } catch (Exception e) {
                            Log.e("myvideolog3", "error"+e.toString());
                        }

                    } catch (JSONException e) {

                        Log.e("myvideolog", "error"+e.toString());
                    }

                    // Runs after any parse failure as well, so the tabs always appear, possibly
                    // with empty lists.
                    MyChannelPagerAdapter adapterViewPager = new MyChannelPagerAdapter(getApplicationContext(), getSupportFragmentManager(),author);
                    ViewPager vpPager = findViewById(R.id.view_pager);
                    vpPager.setAdapter(adapterViewPager);
                    TabLayout tabLayout = findViewById(R.id.tabs);
                    tabLayout.setupWithViewPager(vpPager);

                }, error -> {

            // An authentication failure ends the session through SessionHelper; the pager is still
            // set up below with the current author.
            if(error instanceof AuthFailureError) {
                SessionHelper.logout(getApplicationContext());
            }
            Log.e("ChannelAct", "Error 1014 - " + error);
            MyChannelPagerAdapter adapterViewPager;
            adapterViewPager = new MyChannelPagerAdapter(getApplicationContext(), getSupportFragmentManager(),author);
            ViewPager vpPager = findViewById(R.id.view_pager);
            vpPager.setAdapter(adapterViewPager);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(vpPager);
        });

        // The tag "ChannelAct" lets requests from this screen be found in the shared queue by tag.
        InANutshell.getInstance().addToRequestQueueWithTag(stringRequest, "ChannelAct");

        AppDatabase appDatabase;
        appDatabase= new AppDatabase(getApplicationContext());

        SharedPreferences sp= getApplicationContext().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe=sp.edit();

        // Refresh channel data only when the queue query is empty and no upload is running
        List<CourseData> uploadedCourses=appDatabase.getCoursesInQueue("false");
        // getString falls back to "NULL", which lowercases to "null", so a missing key counts as
        // no upload; a stored value containing "null" in any case counts the same, while any other
        // value blocks the refresh.
        if(uploadedCourses.isEmpty()&&sp.getString("uploading","NULL").toLowerCase().contains("null")){
            uploadCourseToServer.fetchAllCourseData(getApplicationContext());
            FancyToast.makeText(getApplicationContext(), "Updating Channel data", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
