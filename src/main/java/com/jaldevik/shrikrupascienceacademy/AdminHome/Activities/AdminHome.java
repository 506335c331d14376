/*
 * Shows the admin panel. onCreate covers the screen with a loading overlay and posts one Volley
 * request for the admin content. When the reply arrives, its JSON is turned into lists of videos,
 * courses, authors, banners, subscribers, meetings, announcements and users. Each list is parsed
 * in its own try block, so a missing or bad section only leaves that list short. The scalar
 * counters and boolean settings are read outside those blocks, and a failure there shows a toast
 * and goes back. The lists and values are packed into one ModuleData that backs a tabbed
 * ViewPager.
 */
package com.jaldevik.shrikrupascienceacademy.AdminHome.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.tabs.TabLayout;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import app.network.AdminHomeRequest;
import app.adapters.MainPagerAdapter;
import app.model.AuthorData;
import app.model.ModuleData;
import app.course.model.LiveSession;
import app.course.model.NamedEntry;
import app.course.model.Subscriber;
import app.course.model.BannerData;
import app.course.model.Course;
import app.videos.model.VideoItem;
import app.session.SessionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply is handled in callbacks that run after onCreate has returned, so their results are
 * kept in public fields rather than locals.
 */
public class AdminHome extends AppCompatActivity {

    /**
     * Reassigned for every author row while parsing. After a reply it refers to the last author
     * object created, or stays null if author_data is empty or fails before its first row.
     */
    public AuthorData authorData;
    /**
     * Assigned only when every top-level key parses. It stays null after an outer parse failure,
     * and it is the value the pager adapter receives.
     */
    public ModuleData moduleData;
    /**
     * The overlay and its spinner are shown in onCreate before the request is queued and hidden by
     * hideLoading on either callback.
     */
    public View dialogView;
    public AVLoadingIndicatorView loadingIndicator;



    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);
        TextView title = findViewById(R.id.title);
        title.setText("Admin Panel");
        ImageView imgBack = findViewById(R.id.back_button);
        imgBack.setOnClickListener((view)->{
            onBackPressed();
        });
        loadingIndicator = findViewById(R.id.avi);
        dialogView = findViewById(R.id.dialog_view);
        // Made visible before the request is queued, so it is already showing while the request is
        // in flight.
        dialogView.setVisibility(View.VISIBLE);
        loadingIndicator.show();

        // These lists are effectively final locals, so the response lambda can capture them. Each
        // is filled only by its own section below. A section that fails or is absent still passes
        // its (possibly empty) list to ModuleData.
        ArrayList<Course> courseArrayList = new ArrayList<>();
        ArrayList<VideoItem> videoItemArrayList = new ArrayList<>();
        ArrayList<AuthorData> authorDataArrayList = new ArrayList<>();
        ArrayList<BannerData> bannerDataArrayList = new ArrayList<>();
        ArrayList<Subscriber> studentResult = new ArrayList<>();
        ArrayList<Subscriber> subscriberResult = new ArrayList<>();
        ArrayList<LiveSession> meetingArray = new ArrayList<>();
        ArrayList<NamedEntry> announcementResult = new ArrayList<>();
        String url = "https://backend.example/home/admin_content/";
        // Volley runs the response and error listeners on the main thread, so they may touch views
        // directly.
        AdminHomeRequest adminHomeRequest = new AdminHomeRequest(this, Request.Method.POST, url, response -> {
            Log.e("response_seaech", response);
            // Hidden before any parsing, so the spinner goes away whether or not the JSON turns
            // out to be usable.
            hideLoading();
            try {
                JSONObject responseJson = new JSONObject(response);

                try {
                    // getString followed by new JSONArray accepts the value either as a real array
                    // or as a string holding array text, because org.json's getString turns an
                    // array into its text form.
                    String videoResult = responseJson.getString("videos_data");
                    JSONArray videoData = new JSONArray(videoResult);
                    for (int i=0;i<videoData.length();i++){
                        JSONObject videoJson = videoData.getJSONObject(i);

                        VideoItem videoItem = new VideoItem();
                        videoItem.videoId = videoJson.getString("video_id");
                        videoItem.title = videoJson.getString("title");
                        videoItem.videoLength = videoJson.getString("video_length");
                        videoItem.channelName = videoJson.getString("channel_name");
                        videoItem.channelLogo = videoJson.getString("channel_logo");
                        videoItem.views = videoJson.getString("views");
                        videoItem.description = videoJson.getString("description");
                        videoItem.isDownloadable = videoJson.getBoolean("is_downloadable");
                        videoItem.isSharable = videoJson.getBoolean("is_sharable");

                        videoItem.thumbnailUrl = videoJson.getString("thumbnail_url");
                        videoItem.isActive = videoJson.getString("is_active");

                        videoItemArrayList.add(videoItem);
                    }
                } catch (Exception e){
                    Log.e("myvideolog1","error"+e.toString());
                }

                try {
                    String courseResult = responseJson.getString("course_data");
                    JSONArray courseData = new JSONArray(courseResult);

                    for (int i=0;i<courseData.length();i++){
                        JSONObject courseJson = courseData.getJSONObject(i);
                        Course course = new Course();
                        course.id = courseJson.getString("id");
                        course.title = courseJson.getString("title");
                        course.ratings = courseJson.getString("ratings");
                        // The course's channelName is taken from the username key.
                        course.channelName = courseJson.getString("username");
                        course.thumbnailUrl = courseJson.getString("thumbnail_url");
                        course.pricing = courseJson.getString("pricing");
                        course.isActive = courseJson.getString("is_active");
                        courseArrayList.add(course);
                    }

                } catch (Exception e){
                    Log.e("myvideolog2","error"+e.toString());
                }

                try {
                    String authorsResult = responseJson.getString("author_data");

                    JSONArray authorsData = new JSONArray(authorsResult);

                    for (int i=0;i<authorsData.length();i++){
                        // A fresh object is created per row before it is stored in the shared
                        // field, so each list entry is a distinct AuthorData.
                        authorData = new AuthorData();
                        JSONObject authorJson = authorsData.getJSONObject(i);

                        authorData.id = authorJson.getString("id");
                        authorData.rating =  authorJson.getString("rating");
                        authorData.username = authorJson.getString("username");
                        authorData.avatarUrl = authorJson.getString("url_avatar");
                        authorData.studentCount = authorJson.getString("count_student");
                        authorData.isActive = authorJson.getString("is_active");
                        authorData.requestId = authorJson.getString("request_id");

                        authorDataArrayList.add(authorData);
                    }
                } catch (Exception e){
                    Log.e("myvideolog3","error"+e.toString());
                }

                try {
                    String bannersResult = responseJson.getString("banner_data");

                    JSONArray bannersData = new JSONArray(bannersResult);

                    for (int i=0;i<bannersData.length();i++){
                        BannerData bannerData = new BannerData();
                        JSONObject bannerJson = bannersData.getJSONObject(i);
                        bannerData.id = bannerJson.getString("id");
                        bannerData.imageUrl = bannerJson.getString("banner_url");
                        bannerData.title = bannerJson.getString("banner_title");
                        bannerDataArrayList.add(bannerData);
                    }

                } catch (Exception e){
                    Log.e("myvideolog4","error"+e.toString());
                }

                try {
                    // From here on, the sections read their key with getJSONArray. A value sent as
                    // a string of array text would throw here and leave the list empty, unlike the
                    // four sections above.
                    JSONArray jsonArray = responseJson.getJSONArray("subscriber_data");
                    for (int j=0;j<jsonArray.length();j++){
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        // Arguments follow the constructor order: id, subscribed_on, price_paid,
                        // batch_title, user_name, user_avatar, batch_id. courseName is set
                        // separately afterwards.
                        Subscriber subscriber = new Subscriber(jsonObject.getString("id"),
                                jsonObject.getString("subscribed_on"),jsonObject.getString("price_paid"),
                                jsonObject.getString("batch_title"),jsonObject.getString("user_name"),
                                jsonObject.getString("user_avatar"),jsonObject.getString("batch_id"));
                        subscriber.courseName = jsonObject.getString("course_name");
                        subscriberResult.add(subscriber);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * meeting Data
                 */
                try {
                    JSONArray jsonArray = responseJson.getJSONArray("meetings_data");
                    for (int j=0;j<jsonArray.length();j++){
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        // duration is read with getLong, so a non-numeric value throws and drops
                        // this row and every row after it.
                        LiveSession liveSession = new LiveSession(
                                jsonObject.getString("title"),jsonObject.getString("description"),
                                jsonObject.getString("schedule_on"),jsonObject.getString("id"),
                                jsonObject.getString("meeting_start_time"),jsonObject.getString("status"),
                                jsonObject.getString("batch_id"),jsonObject.getString("batch_title"),
                                jsonObject.getLong("duration"));
                        meetingArray.add(liveSession);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    JSONArray announcementsArray = responseJson.getJSONArray("announcement_data");

                    for (int i=0;i<announcementsArray.length();i++){
                        NamedEntry namedEntry = new NamedEntry();
                        JSONObject announcementJson = announcementsArray.getJSONObject(i);
                        // the id is read but not stored
                        announcementJson.getString("id");
                        namedEntry.name = announcementJson.getString("message");
                        namedEntry.value = announcementJson.getString("timestamp");
                        announcementResult.add(namedEntry);
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }


                try {
                    JSONArray jsonArray = responseJson.getJSONArray("users_data");
                    Log.e("usresData",jsonArray.toString());
                    for (int j=0;j<jsonArray.length();j++){
                        JSONObject userObj = jsonArray.getJSONObject(j);
                        // Users reuse Subscriber in the same constructor order as above. added_on
                        // fills the subscribed_on slot, email fills the batch_title slot, username
                        // and url_avatar fill the name and avatar slots, and a single space fills
                        // both price_paid and batch_id.
                        studentResult.add(new Subscriber(userObj.getString("id"),
                                userObj.getString("added_on")," ",userObj.getString("email"),
                                userObj.getString("username"),userObj.getString("url_avatar")," "));
                    }
                } catch (Exception e){
                    Log.e("usrsDataError",e.toString());
                    e.printStackTrace();
                }

                // These keys are read outside any inner try, so one missing or mistyped key jumps
                // to the outer catch and moduleData is not assigned. The argument order must match
                // ModuleData's constructor.
                moduleData = new ModuleData(courseArrayList,videoItemArrayList,authorDataArrayList,
                        bannerDataArrayList,responseJson.getString("sms_count"),responseJson.getString("email_count"),
                        responseJson.getString("notification_count"),responseJson.getString("storage_used"),
                        responseJson.getString("name"),responseJson.getString("description"),responseJson.getString("logo"),
                        responseJson.getString("email"),responseJson.getString("created_on"),responseJson.getString("requests"),
                        responseJson.getString("bandwidth"),responseJson.getString("last_updated"),responseJson.getString("from_updated"),
                        responseJson.getBoolean("advanced_settings_admin"),responseJson.getBoolean("subscribers_to_admin"),
                        responseJson.getBoolean("meetings_to_admin"),responseJson.getBoolean("subscriber_requests_accept_author"),responseJson.getBoolean("announcement_author"),
                        responseJson.getBoolean("meeting_author"),responseJson.getBoolean("notifications"),responseJson.getBoolean("email_enable"),
                        responseJson.getBoolean("users_to_admin"),subscriberResult,announcementResult,meetingArray,studentResult);

            } catch (JSONException e) {
                // Reached when the body is not a JSON object or a top-level key fails. The user
                // gets a retry message and is sent back.
                FancyToast.makeText(AdminHome.this,"We are processing your request, Please try after sometime!",FancyToast.LENGTH_LONG,FancyToast.INFO, false).show();
                onBackPressed();
                e.printStackTrace();
                Log.e("myvideolog","error"+e.toString());
            }

            // The adapter, pager and tabs are wired only here, after a reply. setupWithViewPager
            // builds the tabs from the adapter's pages.
            MainPagerAdapter pagerAdapter=new MainPagerAdapter(getApplicationContext(), getSupportFragmentManager(),moduleData);
            ViewPager viewPager=findViewById(R.id.view_pager);
            viewPager.setAdapter(pagerAdapter);
            TabLayout tabLayout=findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

        }, error -> {
            // Error path: clears the overlay and logs. On an authentication failure it also calls
            // SessionHelper.logout, then shows the same toast and back navigation as a parse
            // failure.
            hideLoading();
            Log.e("AdminAct", "Error 1014 - " + String.valueOf(error));
            if (error instanceof com.android.volley.AuthFailureError) {
                SessionHelper.logout(getApplicationContext());
            }
            FancyToast.makeText(AdminHome.this,"We are processing your request, Please try after sometime!",FancyToast.LENGTH_LONG,FancyToast.INFO, false).show();
            onBackPressed();
        });
        // Volley's DefaultRetryPolicy with a 300000 ms timeout, one retry and multiplier 1.0. The
        // retry's timeout grows by timeout × multiplier, so it is 300000 + 300000 = 600000 ms.
        adminHomeRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000, 1, 1.0F));
        // Queued under the tag "AdminAct", the same string this class uses for its error log.
        InANutshell.getInstance().addToRequestQueueWithTag(adminHomeRequest, "AdminAct");

    }
    /**
     * INVISIBLE, not GONE, so the overlay keeps its space in the layout.
     */
    public void hideLoading(){
        dialogView.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();
    }

    /**
     * Content is fetched only once, in onCreate. Returning to this screen therefore shows the same
     * data without a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
