/*
 * Runs the app's main screen. It downloads the home feed, parses it into shared lists wrapped in a
 * HomeData, and swaps home, courses and search fragments into one placeholder as bottom-bar items
 * are picked. onCreate sets things up in a fixed order: views first, then the stored user into
 * SessionHelper.authState, then background course sync and periodic workers for a signed-in user,
 * and then loadHomeContent. The callbacks of loadHomeContent, onHomeContentLoaded or
 * onHomeContentError, build homeData and show the home fragment. A connectivity listener
 * registered in onStart swaps the feed for offline shortcuts, and the class also sends the
 * messaging token once, checks for in-app updates and lets authors pick a short video to upload.
 */
package com.jaldevik.shrikrupascienceacademy.Home.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.UploadVideoActivity;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer;
import com.jaldevik.shrikrupascienceacademy.Downloads.Activity.DownloadsActivity;
import com.jaldevik.shrikrupascienceacademy.Helper.GetLicenseWorker;
import com.jaldevik.shrikrupascienceacademy.Helper.UpdateDataUsageToServer;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.wang.avi.AVLoadingIndicatorView;

import app.course.model.CourseVideoModel;
import app.course.model.Section;
import app.core.AppDatabase;
import app.core.PreferencesManager;
import app.course.model.Author;
import app.course.model.BannerData;
import app.course.model.Course;
import app.course.model.HomeData;
import app.course.model.MeetingData;
import app.user.model.UserProfile;
import app.videos.model.VideoItem;
import app.home.net.MainActivityRequest;
import app.home.net.TokenRequest;
import app.home.CoursesFragment;
import app.home.HomeFragment;
import app.home.SearchFragment;
import app.navigation.BottomNavListener;
import app.session.SessionHelper;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives connectivity changes through InternetConnectivityListener; the callback only arrives
 * after onStart has registered this activity with the checker.
 */
public class MainActivity extends AppCompatActivity implements InternetConnectivityListener {


    /**
     * onHomeContentLoaded fills these feed lists. Each list is cleared and refilled per response,
     * except that search authors and meetings merge more than one array. The same list objects are
     * passed into every HomeData this activity builds.
     */
    public final ArrayList<BannerData> banners = new ArrayList<>();
    public final ArrayList<Course> newArrivals = new ArrayList<>();
    public final ArrayList<Course> trendingCourses = new ArrayList<>();
    public final ArrayList<Author> authors = new ArrayList<>();
    public final ArrayList<VideoItem> videosForYou = new ArrayList<>();
    public final ArrayList<VideoItem> searchVideos = new ArrayList<>();
    public final ArrayList<Author> searchAuthors = new ArrayList<>();
    public final ArrayList<MeetingData> meetings = new ArrayList<>();
    public final ArrayList<Course> searchCourses = new ArrayList<>();
    /**
     * Null until the first home response or request error arrives, so any fragment the bottom bar
     * creates before then receives null.
     */
    public HomeData homeData;
    public ConstraintLayout container;
    public FrameLayout placeholder;
    public BottomNavigationView bottomNavigation;
    public TextView titleView;
    public ImageView titleBarImage;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * loadHomeContent shows this indicator, and both response callbacks hide it again together
     * with dialogView.
     */
    public AVLoadingIndicatorView loadingIndicator;
    /**
     * Overlay shown while the home request runs; its context also anchors the file chooser, toasts
     * and dialogs in onFabClicked.
     */
    public View dialogView;


    /**
     * Assigned late in onCreate. onFcmTokenSent writes through it, which works because the token
     * lookup is only started after this field is set.
     */
    public PreferencesManager sharedPrefsHelper;

    /**
     * Posts the messaging token to the server. Only a successful reply reaches onFcmTokenSent,
     * which marks the token as sent; a failed post is only logged, so the preference stays unset
     * and onCreate tries again on the next launch.
     */
    public static void updateAccountToken(MainActivity mainActivity, String token) {
        @SuppressLint("SetTextI18n") TokenRequest updateTokenRequest = new TokenRequest(mainActivity, Request.Method.POST, "https://portal.example/account/update_token/", response -> {
            mainActivity.onFcmTokenSent((String) response);
        }, error -> {
            Log.e("error", error.toString());
        }, token);

        // Queued on the shared request queue; the callbacks run later, not inside this call.
        InANutshell.getInstance().addToRequestQueue(updateTokenRequest);
    }

    /**
     * Syncs courses, sections and videos from a server reply into the local AppDatabase. Courses
     * are inserted when absent and rebuilt when their update version differs. Sections and videos
     * are then inserted only when their id is not stored yet, so a rebuilt course gets its
     * sections and videos back from this same reply.
     */
    public static void saveCourseData(AppDatabase db, String response) {
        Log.e("response_course_data", "data received");
        try {
            JSONObject json = new JSONObject(response);
            // A reply whose error flag is true writes nothing. A reply without the error key
            // throws and ends in the JSONException catch at the bottom.
            if (json.getBoolean("error")) {

            } else {
                // The three arrays arrive as JSON-encoded strings, so each one is parsed again
                // from text. A missing key aborts the whole sync before any course is written.
                JSONArray courseData = new JSONArray(json.getString("course_data"));
                JSONArray sectionData = new JSONArray(json.getString("section_data"));
                JSONArray videoData = new JSONArray(json.getString("videos_data"));
                for (int i = 0; i < courseData.length(); i++) {
                    JSONObject jsonObject = (JSONObject) courseData.get(i);
                    // Built from the server values, with the fixed local strings "subscribe" and
                    // "false" in two slots. A missing key throws here and ends the method through
                    // the outer catch, skipping every later course and all sections and videos.
                    CourseData course = new CourseData(jsonObject.getString("str_course_id"), jsonObject.getString("title"), jsonObject.getString("description"), jsonObject.getString("learn"), jsonObject.getString("require"), jsonObject.getString("tags"), jsonObject.getString("pricing"), jsonObject.getString("thumbnail"), jsonObject.getString("level"), jsonObject.getString("is_downloadable"), jsonObject.getString("is_streaming_allowed"), jsonObject.getString("is_emulators_allowed"), jsonObject.getString("is_rooted_allowed"), jsonObject.getString("is_screen_cast_allowed"), "subscribe", "false", jsonObject.getString("update_version"));

                    // A course missing locally is inserted; a stored one is replaced when its version differs
                    boolean isOutdated;
                    // A stored course counts as current when the server version string equals
                    // the stored version, e.g. stored "3" and server "3". An empty stored list
                    // makes get(0) throw, and the catch below treats that as a course not yet
                    // stored.
                    try {
                        List<CourseData> courseDataList = db.getCourseById(jsonObject.getString("str_course_id"));
                        CourseData storedCourse = courseDataList.get(0);
                        String dbCourseUpdateVersion = storedCourse.KEY_COURSE_UPDATE_VERSION;
                        String serverVideoUpdatedVersion = jsonObject.getString("update_version");
                        isOutdated = !serverVideoUpdatedVersion.equals(dbCourseUpdateVersion);
                    } catch (Exception e) {
                        // Reached for a course that is not stored yet, and also for any other
                        // failure in the lookup above. Either way the course is inserted and
                        // treated as current.
                        db.insertCourse(course);
                        isOutdated = false;
                    }
                    // For an outdated course, its row, videos and sections are dropped before the
                    // fresh row goes in; for example, stored version "2" against server version
                    // "3". The section and video loops below then find those ids missing and
                    // insert them again from this reply.
                    if (isOutdated) {
                        db.deleteCourse(course.KEY_COURSE_ID);
                        db.deleteVideosByCourse(course.KEY_COURSE_ID);
                        db.deleteSectionsByCourse(course.KEY_COURSE_ID);
                        db.insertCourse(course);
                    }
                }
                // One try wraps the whole loop, so the first bad section entry stops every section
                // after it; the video loop still runs.
                try {
                    for (int j = 0; j < sectionData.length(); j++) {
                        JSONObject sectionObj = (JSONObject) sectionData.get(j);
                        String str_section_id = sectionObj.getString("sectionID");
                        String str_section_title = sectionObj.getString("title");
                        String str_section_no = sectionObj.getString("section_no");
                        String str_section_course_id = sectionObj.getString("courseId");
                        // A section already stored under this id is left unchanged, even if its
                        // title or number changed on the server.
                        List<Section> sectionList = db.getSectionById(sectionObj.getString("sectionID"));
                        if (sectionList.isEmpty()) {
                            // Each new section opens a writable database and closes it after its
                            // own insert.
                            SQLiteDatabase sqliteDB = db.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", str_section_id);
                            cv.put("section_name", str_section_title);
                            cv.put("section_no", str_section_no);
                            cv.put("course_id", str_section_course_id);
                            cv.put("section_is_changes", "false");
                            try {
                                // This row goes through a raw SQLite insert on table_section,
                                // storing the reply's strings unchanged plus a fixed "false"
                                // change flag.
                                sqliteDB.insert("table_section", null, cv);
                            } catch (Exception error) {
                                // a failed insert is ignored
                            }
                            sqliteDB.close();
                        }
                    }
                } catch (Exception error) {
                    Log.e("error in 2", error.toString());
                }
                try {
                    // As with sections, the first bad video entry ends the loop for all videos
                    // after it.
                    for (int k = 0; k < videoData.length(); k++) {
                        JSONObject videoObj = (JSONObject) videoData.get(k);
                        // The second argument is passed as null and the flag after courseId as the
                        // fixed string "false"; every other value comes from the reply.
                        CourseVideoModel videoModel = new CourseVideoModel(videoObj.getString("str_video_id"), null, videoObj.getString("video_size_sd"), videoObj.getString("title"), videoObj.getString("video_length"), videoObj.getString("video_size"), videoObj.getString("video_enc_key"), videoObj.getString("video_no"), videoObj.getString("sectionID"), videoObj.getString("courseId"), "false", videoObj.getString("is_free"));

                        // Only videos whose id is not stored yet are inserted. A stored video is
                        // never updated here, so server changes to it only arrive after its course
                        // is rebuilt.
                        List<CourseVideoModel> videoList = db.getVideoById(videoObj.getString("str_video_id"));
                        if (videoList.isEmpty()) {
                            db.insertCourseVideo(videoModel, "true");
                        }
                    }
                } catch (Exception error) {
                    Log.e("error in 3", error.toString());
                }
            }
        } catch (JSONException e) {


            // Reached for malformed JSON or a missing top-level key; the local data keeps whatever
            // was written before the failure.
            Log.e("JsonExeptionCourseData", "corseData:" + e.toString());
        }

    }

    /**
     * Starts Play Core's immediate, blocking update flow only when an update is available and that
     * type is allowed. The result comes back to onActivityResult under request code 101, and a
     * failure to send the intent is only logged.
     */
    public void handleAppUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 101);
            } catch (IntentSender.SendIntentException e) {
                Log.e("updateissue", e.toString());
            }
        }

    }

    @Override
    public void onInternetConnectivityChanged(boolean online) {
        // When online, records the state in SessionHelper, shows the home layout and hides the
        // offline panel and note.
        if (online) {
            try {
                SessionHelper.isOnline = true;

                // findViewById gives null when a view is absent, so setVisibility would throw; the
                // NullPointerException is caught and only logged.
                LinearLayout linearLayout = findViewById(R.id.linearLayout4);
                LinearLayout homeLayout = findViewById(R.id.main_linear_layout_home);
                TextView offlineNote = findViewById(R.id.textview_offline);
                homeLayout.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                offlineNote.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                Log.e("Main Activity", "Possibly due to start of the app, " + e.getLocalizedMessage());
            }
        } else {
            try {
                // When offline, hides the home layout and shows the offline panel with its buttons
                // for courses and downloads.
                SessionHelper.isOnline = false;
                LinearLayout linearLayout = findViewById(R.id.linearLayout4);
                LinearLayout homeLayout = findViewById(R.id.main_linear_layout_home);
                TextView offlineNote = findViewById(R.id.textview_offline);
                homeLayout.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                offlineNote.setVisibility(View.VISIBLE);
                Button button_courses = findViewById(R.id.button_courses);
                Button button_videos = findViewById(R.id.button_videos);
                try {
                    // Click handlers are attached only to a visible button. Each offline callback
                    // sets them again, replacing the earlier listener.
                    if (button_courses.getVisibility() == View.VISIBLE) {
                        button_courses.setOnClickListener(v -> {
                            // Switches to the courses screen the way the bottom bar does, but
                            // leaves the title text unchanged, so swipe refresh still sees the
                            // previous title.
                            bottomNavigation = findViewById(R.id.navbar);
                            bottomNavigation.setBackgroundResource(R.drawable.gradient_home_search);
                            FragmentTransaction fragmentTransactionNavigation = getSupportFragmentManager().beginTransaction();
                            // This uses the current homeData, which is null until the first
                            // home response or error has arrived.
                            Fragment fragment = new CoursesFragment(homeData);
                            fragment.setRetainInstance(true);
                            fragmentTransactionNavigation.replace(R.id.your_placeholder, fragment);
                            fragmentTransactionNavigation.commit();
                        });
                    }
                    if (button_videos.getVisibility() == View.VISIBLE) {
                        button_videos.setOnClickListener(v -> {
                            // Opens the downloads screen as a new activity above this one.
                            startActivity(new Intent(this, DownloadsActivity.class));
                        });
                    }
                } catch (NullPointerException e) {
                    Log.e("Main Activity", "Net is off ne error: " + e.getLocalizedMessage());
                }
            } catch (NullPointerException e) {
                Log.e("Main Activity", "Possibly due to start of the app, " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Success callback of loadHomeContent: parses the home reply into the shared lists, wraps them
     * in a new HomeData and shows a fresh HomeFragment. The banner, trending, new_arrival, author,
     * videos_for_you and search_result entries are required. If any of them fails, parsing jumps
     * to the outer catch, homeData is not rebuilt and no fragment is shown, while lists already
     * cleared stay cleared or partly filled.
     */
    public void onHomeContentLoaded(String response) {
        try {
            Log.e("Main Activity", "stringRequestHomeScreenContent response -> " + response);
            JSONObject object = new JSONObject(response);

            // Each list is cleared just before its array is read, so a repeat load replaces the
            // old items instead of appending to them.
            banners.clear();
            JSONArray sliders = object.getJSONArray("banner");
            for (int i = 0; i < sliders.length(); ++i) {
                JSONObject bannerObject = sliders.getJSONObject(i);
                BannerData bannerData = new BannerData();
                bannerData.id = bannerObject.getString("id");
                bannerData.title = bannerObject.getString("banner_title");
                bannerData.imageUrl = bannerObject.getString("banner_url");
                banners.add(bannerData);
            }

            trendingCourses.clear();
            JSONArray trending = object.getJSONArray("trending");
            for (int i = 0; i < trending.length(); ++i) {
                JSONObject trendingObject = trending.getJSONObject(i);
                Course course = new Course();
                course.id = trendingObject.getString("id");
                course.title = trendingObject.getString("title");
                course.ratings = trendingObject.getString("ratings");
                course.channelName = trendingObject.getString("username");
                course.thumbnailUrl = trendingObject.getString("thumbnail_url");
                course.pricing = trendingObject.getString("pricing");
                trendingCourses.add(course);
            }

            newArrivals.clear();
            JSONArray newArrivalsArray = object.getJSONArray("new_arrival");
            for (int i = 0; i < newArrivalsArray.length(); ++i) {
                JSONObject newArrivalObject = newArrivalsArray.getJSONObject(i);
                Course course = new Course();
                course.id = newArrivalObject.getString("id");
                course.title = newArrivalObject.getString("title");
                course.ratings = newArrivalObject.getString("ratings");
                course.channelName = newArrivalObject.getString("username");
                course.thumbnailUrl = newArrivalObject.getString("thumbnail_url");
                course.thumbnailUrl = newArrivalObject.getString("thumbnail_url");
                course.pricing = newArrivalObject.getString("pricing");
                newArrivals.add(course);
            }

            authors.clear();
            JSONArray authorArray = object.getJSONArray("author");
            for (int i = 0; i < authorArray.length(); ++i) {
                JSONObject authorObject = authorArray.getJSONObject(i);
                Author author = new Author();
                author.id = authorObject.getString("id");
                author.rating = authorObject.getString("rating");
                author.username = authorObject.getString("username");
                author.avatarUrl = authorObject.getString("url_avatar");
                author.studentCount = authorObject.getString("count_student");
                authors.add(author);
            }

            videosForYou.clear();
            // The first page of videos-for-you comes inline with this reply, so the next page to
            // fetch is page 2; onCreate had set page 1 before the request.
            SessionHelper.nextVideosPageUrl = "https://portal.example/home/videos_for_you/?page=2";
            JSONArray videosForYouArray = object.getJSONArray("videos_for_you");
            for (int i = 0; i < videosForYouArray.length(); ++i) {
                JSONObject videoObject = videosForYouArray.getJSONObject(i);
                VideoItem videoItem = new VideoItem();
                videoItem.title = videoObject.getString("title");
                videoItem.views = videoObject.getString("views");
                videoItem.videoId = videoObject.getString("video_id");
                videoItem.description = videoObject.getString("description");
                // The sharable and downloadable flags are read as JSON booleans; a missing key
                // ends the whole parse like any other required field.
                videoItem.isSharable = videoObject.getBoolean("is_sharable");
                videoItem.videoLength = videoObject.getString("video_length");
                videoItem.channelName = videoObject.getString("channel_name");
                videoItem.channelLogo = videoObject.getString("channel_logo");
                videoItem.thumbnailUrl = videoObject.getString("thumbnail_url");
                videoItem.isDownloadable = videoObject.getBoolean("is_downloadable");
                videosForYou.add(videoItem);
            }

            // search_result holds a JSON object encoded as text, so it is parsed a second time;
            // its inner arrays are strings too and are parsed in turn.
            JSONObject searchResult = new JSONObject(object.getString("search_result"));
            try {
                // The array is parsed before the list is cleared. If videos_data is absent, the
                // previous search videos survive; a failure inside the loop leaves only the items
                // read so far.
                JSONArray searchVideoData = new JSONArray(searchResult.getString("videos_data"));
                searchVideos.clear();
                for (int i = 0; i < searchVideoData.length(); ++i) {
                    JSONObject searchVideoObject = searchVideoData.getJSONObject(i);
                    VideoItem searchVideoItem = new VideoItem();
                    searchVideoItem.videoId = searchVideoObject.getString("str_video_id");
                    searchVideoItem.title = searchVideoObject.getString("title");
                    searchVideoItem.videoLength = searchVideoObject.getString("video_length");
                    searchVideoItem.channelName = searchVideoObject.getString("channel_name");
                    // Search results carry relative image paths, so the logo and thumbnail get the
                    // media base address in front. The home arrays above are used as given.
                    searchVideoItem.channelLogo = "https://media.example/" + searchVideoObject.getString("channel_logo");
                    searchVideoItem.views = searchVideoObject.getString("views");
                    searchVideoItem.description = searchVideoObject.getString("description");
                    searchVideoItem.isDownloadable = searchVideoObject.getBoolean("is_downloadable");
                    searchVideoItem.isSharable = searchVideoObject.getBoolean("is_sharable");
                    searchVideoItem.thumbnailUrl = "https://media.example/" + searchVideoObject.getString("thumbnail_url");
                    searchVideos.add(searchVideoItem);
                }
            } catch (Exception ex) {
            }
            try {

                // Same pattern as the videos: if course_data is missing, the last search courses
                // are kept.
                JSONArray searchCourseArray = new JSONArray(searchResult.getString("course_data"));
                searchCourses.clear();
                for (int i = 0; i < searchCourseArray.length(); ++i) {
                    JSONObject searchCourseObject = searchCourseArray.getJSONObject(i);
                    Course searchCourse = new Course();
                    searchCourse.id = searchCourseObject.getString("str_course_id");
                    searchCourse.title = searchCourseObject.getString("title");
                    searchCourse.ratings = searchCourseObject.getString("ratings");
                    searchCourse.channelName = searchCourseObject.getString("channel_name");
                    searchCourse.thumbnailUrl = "https://media.example/" + searchCourseObject.getString("thumbnail_url");
                    searchCourse.pricing = searchCourseObject.getString("pricing");
                    searchCourses.add(searchCourse);
                }
            } catch (Exception ex) {
            }
            try {
                // Clears the search authors and fills them from author_data. author_video_data
                // below adds to the same list without clearing it.
                JSONArray searchAuthorArray = new JSONArray(searchResult.getString("author_data"));
                searchAuthors.clear();
                for (int i = 0; i < searchAuthorArray.length(); ++i) {
                    JSONObject searchAuthorObject = searchAuthorArray.getJSONObject(i);
                    Author searchAuthor = new Author();
                    searchAuthor.id = searchAuthorObject.getString("str_user_id");
                    searchAuthor.rating = searchAuthorObject.getString("like");
                    searchAuthor.username = searchAuthorObject.getString("channel_name");
                    searchAuthor.avatarUrl = "https://media.example/" + searchAuthorObject.getString("channel_logo");
                    // Search authors have no student count, so the count is set to an empty string
                    // instead of being left unset.
                    searchAuthor.studentCount =  "";
                    // Skips an author whose id is already in the list, so an author found in both
                    // arrays appears once. For example, author_data ids A, B plus
                    // author_video_data ids B, C give A, B, C.
                    if(isNotDuplicateAuthor(searchAuthors, searchAuthor.id))
                    searchAuthors.add(searchAuthor);
                }
            } catch (Exception ex) {
            }
            try {
                // If author_data failed before its clear, these authors are merged into the
                // previous list, still without repeats.
                JSONArray searchAuthorArray = new JSONArray(searchResult.getString("author_video_data"));
                for (int i = 0; i < searchAuthorArray.length(); ++i) {
                    JSONObject searchAuthorObject = searchAuthorArray.getJSONObject(i);
                    Author searchAuthor = new Author();
                    searchAuthor.id = searchAuthorObject.getString("str_user_id");
                    searchAuthor.rating = searchAuthorObject.getString("like");
                    searchAuthor.username = searchAuthorObject.getString("channel_name");
                    searchAuthor.avatarUrl = "https://media.example/" + searchAuthorObject.getString("channel_logo");
                    searchAuthor.studentCount = "";
                    if(isNotDuplicateAuthor(searchAuthors, searchAuthor.id))
                    searchAuthors.add(searchAuthor);
                }
            } catch (Exception ex) {
            }

            // Meetings are cleared once and then filled from three arrays in order: subscriber
            // meetings, hosted meetings and recent course videos. Each array has its own try, so
            // one missing array does not drop the others.
            meetings.clear();
            try {

                JSONArray meet = object.getJSONArray("meetings_subscriber");
                for (int i = 0; i < meet.length(); ++i) {
                    JSONObject meetObject = meet.getJSONObject(i);
                    MeetingData meetData = new MeetingData();
                    meetData.id = meetObject.getString("id");
                    meetData.title = meetObject.getString("title");
                    meetObject.getString("description");
                    meetData.startTime = meetObject.getString("meeting_start_time");
                    meetData.status = meetObject.getString("status");
                    meetData.duration = meetObject.getString("duration");
                    meetData.courseTitle = meetObject.getString("course_title");
                    meetData.courseImage = meetObject.getString("course_image");
                    // Subscriber meetings are flagged as subscribed but not hosted.
                    meetData.isSubscriber = true;
                    meetData.isHost = false;
                    meetings.add(meetData);
                }
            } catch (Exception ex) {
                Log.e("meetings_subscriber", ex.toString());

            }
            try {
                JSONArray meet = object.getJSONArray("meetings_author");
                for (int i = 0; i < meet.length(); ++i) {
                    JSONObject meetObject = meet.getJSONObject(i);
                    MeetingData meetData = new MeetingData();
                    meetData.id = meetObject.getString("id");
                    meetData.title = meetObject.getString("title");
                    meetObject.getString("description");
                    meetData.startTime = meetObject.getString("meeting_start_time");
                    meetData.status = meetObject.getString("status");
                    meetData.duration = meetObject.getString("duration");
                    meetData.courseTitle = meetObject.getString("course_title");
                    meetData.courseImage = meetObject.getString("course_image");
                    // Hosted meetings set both flags to true.
                    meetData.isSubscriber = true;
                    meetData.isHost = true;
                    meetings.add(meetData);
                }
            } catch (Exception ex) {
                Log.e("meetings_author", ex.toString());

            }
            try {
                // Unlike the two meeting arrays, recent_course_videos arrives as a JSON string.
                // Its rows reuse MeetingData with an empty time and status, both flags false, and
                // the video position stored in duration.
                JSONArray meet = new JSONArray(object.getString("recent_course_videos"));
                for (int i = 0; i < meet.length(); ++i) {
                    JSONObject meetObject = meet.getJSONObject(i);
                    MeetingData meetData = new MeetingData();
                    meetData.id = meetObject.getString("id");
                    meetData.title = meetObject.getString("title");
                    meetData.startTime = "";
                    meetData.status = "";
                    meetData.duration = meetObject.getString("position");
                    meetData.courseTitle = meetObject.getString("course_title");
                    meetData.courseImage = meetObject.getString("course_image");
                    meetData.isSubscriber = false;
                    meetData.isHost = false;
                    meetings.add(meetData);
                }
            } catch (Exception ex) {
                Log.e("recent_course_videos", ex.toString());

            }

            // Reached only when every required array parsed; the same nine lists are handed to the
            // new HomeData.
            homeData = new HomeData(banners, newArrivals, trendingCourses, authors, videosForYou, searchVideos, searchAuthors, searchCourses, meetings);
            ((BottomNavigationView) findViewById(R.id.navbar)).setOnNavigationItemSelectedListener(navItemListener);

            // Fragment commits can throw IllegalStateException once the activity state is saved.
            // Any failure here is swallowed, and the home screen is simply not swapped in.
            try {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                Fragment fragment = new HomeFragment(homeData);
                fragment.setRetainInstance(true);
                // Tagged "Home" like the bottom bar's home entry, and it replaces whatever
                // fragment held the placeholder.
                fragmentTransaction.replace(R.id.your_placeholder, fragment, "Home");
                fragmentTransaction.commit();
            } catch (Exception e) {

            }

            ((BottomNavigationView) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient_main);
            // Resets the title image and text to the home look; swipe refresh reads this title to
            // decide whether to reload.
            titleBarImage.setBackgroundResource(R.drawable.star);
            titleView.setText("Home");
        } catch (JSONException e) {
            Log.e("Main Activity", "error-> " + e.toString());
        }
        // Runs after both a successful parse and a parse failure, so the loading overlay never
        // stays up once a reply arrives.
        dialogView.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();


    }

    /**
     * Failure callback of loadHomeContent. It still builds homeData from the lists as they stand:
     * empty on a first load, the previous feed after a refresh. It also wires the bottom bar and
     * shows the home fragment, so the screen stays usable without a new feed.
     */
    public void onHomeContentError(VolleyError error) {
        Log.e("Main Activity", "HomeScreenContent Request Error " + error.toString());
        homeData = new HomeData(banners, newArrivals, trendingCourses, authors, videosForYou, searchVideos, searchAuthors, searchCourses, meetings);
        ((BottomNavigationView) findViewById(R.id.navbar)).setOnNavigationItemSelectedListener(navItemListener);

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new HomeFragment(homeData);
            fragment.setRetainInstance(true);
            fragmentTransaction.replace(R.id.your_placeholder, fragment, "Home");
            fragmentTransaction.commit();
        } catch (Exception e) {

        }
        ((BottomNavigationView) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient_main);
        titleBarImage.setBackgroundResource(R.drawable.star);
        titleView.setText("Home");
        dialogView.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();
        // An authentication failure also ends the session through SessionHelper.logout; any other
        // error is only logged.
        if (error instanceof AuthFailureError) {
            SessionHelper.logout(getApplicationContext());
        }
    }

    /**
     * Marks the token as sent by storing "updated". onCreate only asks for a new token while this
     * preference is null.
     */
    public void onFcmTokenSent(String response) {
        Log.d("Main Activity", "firebase messaging token to server " + response);
        // Needs sharedPrefsHelper, which onCreate sets before the token lookup starts.
        this.sharedPrefsHelper.editor.putString("FirebaseMessagingToken", "updated");
        this.sharedPrefsHelper.editor.commit();
    }

    /**
     * Shows the loading overlay and queues the home feed request. The reply goes to
     * onHomeContentLoaded or onHomeContentError, and both hide the overlay again. It needs
     * dialogView, loadingIndicator and SessionHelper.authState in place, so onCreate calls it only
     * after those are set.
     */
    public final void loadHomeContent() {

        dialogView.setVisibility(View.VISIBLE);
        loadingIndicator.show();

        // Sends the session token in the query string, plus whatever auth headers
        // SessionHelper.getAuthHeaders supplies each time the request is sent.
        StringRequest stringRequestHomeScreenContent = new StringRequest(Request.Method.GET, "https://portal.example/home/content/?token=" + SessionHelper.authState.token, this::onHomeContentLoaded, this::onHomeContentError) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(getApplicationContext());
            }
        };
        InANutshell.getInstance().addToRequestQueue(stringRequestHomeScreenContent);
    }

    /**
     * Authors get a file chooser to pick an mp4 for upload; anyone else gets a dialog offering to
     * request author rights.
     */
    public void onFabClicked(View view) {
        // The author flag is a string, and any value whose lowercase form contains "true" grants
        // author features.
        if (SessionHelper.authState.isAuthor.toLowerCase().contains("true")) {
            com.obsez.android.lib.filechooser.ChooserDialog dialog = new com.obsez.android.lib.filechooser.ChooserDialog(dialogView.getContext());
            // Only mp4 files are listed, and browsing starts at the external storage root.
            dialog.withFilter(false, false, "mp4");
            dialog.withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath());
            dialog.withChosenListener((filePath, file) -> {
                // The player is created only to read the duration and is released straight after.
                MediaPlayer mp = MediaPlayer.create(dialogView.getContext(), Uri.parse(filePath));
                // null when the player cannot open the file (damaged or unsupported)
                if (mp == null) {
                    FancyToast.makeText(dialogView.getContext(), "This video can't be played, please select another", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    return;
                }
                int duration = mp.getDuration();
                mp.release();
                // The duration is in milliseconds, so 300000 is five minutes. A 4:59 clip (299000)
                // opens UploadVideoActivity with its path, while a clip of exactly 5:00 is
                // rejected with a toast.
                if (duration < 300000) {
                    Intent intent = new Intent(dialogView.getContext(), UploadVideoActivity.class);
                    intent.putExtra("file_path", filePath);
                    startActivity(intent);
                } else {
                    FancyToast.makeText(dialogView.getContext(), "Please select video of length less than 5 min", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }

            });
            dialog.withOnCancelListener(dialogInterface -> {
                Log.d("CANCEL", "CANCEL");
                dialogInterface.dismiss();
            });
            dialog.build();
            dialog.show();
        } else {
            com.yarolegovich.lovelydialog.LovelyStandardDialog dialogBuilder = new com.yarolegovich.lovelydialog.LovelyStandardDialog(dialogView.getContext());
            dialogBuilder.setTopColorRes(R.color.colorPrimaryBackground);
            dialogBuilder.setTitle("Want be an Author?");
            dialogBuilder.setMessage("Hey, We noticed you want to use author only features. If you want to be an author, don't hesitate to request us!. Admins will accept your request soon!");
            dialogBuilder.setIcon(R.drawable.app_icon);
            dialogBuilder.setPositiveButton("Request admin", v -> {
                // The positive button sends the author request at once, with no further
                // confirmation.
                requestAuthorAccess();
            });
            dialogBuilder.setNegativeButton(android.R.string.no, null);
            dialogBuilder.show();
        }
    }

    /**
     * Back always asks before leaving: yes finishes this activity, and no just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder closeDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        closeDialogBuilder.setTitle(R.string.app_name);
        closeDialogBuilder.setMessage("Are you sure you want to exit?");
        closeDialogBuilder.setNegativeButton(android.R.string.no, null);
        closeDialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> finish());
        closeDialogBuilder.create().show();
    }

    /**
     * Later steps depend on earlier ones: views must exist before any callback, authState must be
     * set before loadHomeContent, and sharedPrefsHelper must be set before the token request.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void onCreate(Bundle savedInstanceState) {
        PeriodicWorkRequest uploadWorkRequest;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        container = findViewById(R.id.container);
        placeholder = findViewById(R.id.your_placeholder);
        bottomNavigation = findViewById(R.id.navbar);
        // Menu clicks go through BottomNavListener with navItemListener as its target, the same
        // listener that the home callbacks later set directly on the bar.
        BottomNavListener bottomNavListener = new BottomNavListener(bottomNavigation);
        bottomNavListener.selectedListener = navItemListener;
        ((MenuBuilder) bottomNavigation.getMenu()).setCallback(bottomNavListener);
        titleView = findViewById(R.id.title);
        titleBarImage = findViewById(R.id.title_bar);
        bottomNavigation.setBackgroundResource(R.drawable.gradient_main);
        titleBarImage.setBackgroundResource(R.drawable.star);
        titleView.setText("Home");
        AppDatabase db = new AppDatabase(getApplicationContext());
        loadingIndicator = findViewById(R.id.avi);
        dialogView = findViewById(R.id.dialog_view);

        ImageView notification = findViewById(R.id.notification_button);
        notification.setOnClickListener(v -> {
            startActivity(new Intent(this, Notifications.class));

        });
        // The "uploading" key holds the value that enqueueCourseUpload receives when an earlier
        // course upload is resumed.
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);

        sharedpreferences.edit();
        AppDatabase appDatabase = new AppDatabase(getApplicationContext());
        UserProfile user = appDatabase.getUser();
        // Only a stored user with an id gets the background sync and workers; without one, the
        // screen still loads the feed.
        if (user.id != null) {
            SessionHelper.authState = user;
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            boolean check = false;
            // Scans the running services for uploadCourseToServer. While it runs, resuming
            // uploads, the course sync, the image clean-up and the license worker are all skipped.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (uploadCourseToServer.class.getName().equals(service.service.getClassName())) {
                    check = true;
                    break;
                }
            }
            if (check == false) {
                Log.e("stire", sharedpreferences.getString("uploading", "NULL"));
                // A value whose lowercase form contains "null", such as the default "NULL", means
                // there is no pending upload. Any other value is handed to enqueueCourseUpload,
                // and a toast says the upload resumed.
                if (sharedpreferences.getString("uploading", "NULL") == null || sharedpreferences.getString("uploading", "NULL").toLowerCase().contains("Null") || sharedpreferences.getString("uploading", "NULL").toLowerCase().contains("null")) {

                } else {
                    uploadCourseToServer.enqueueCourseUpload(getApplicationContext(), sharedpreferences.getString("uploading", "NULL"));
                    FancyToast.makeText(getApplicationContext(), "Course uploading resumed", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                }
                // A full course fetch runs only when no course is queued under "false" and no
                // upload is pending.
                if (appDatabase.getCoursesInQueue("false").isEmpty() && sharedpreferences.getString("uploading", "NULL").toLowerCase().contains("null")) {
                    uploadCourseToServer.fetchAllCourseData(getApplicationContext());
                }

                // Course data is fetched in the background and written through saveCourseData.
                // Failures are only logged, so the next launch tries again.
                MainActivityRequest getAllDataRequest = new MainActivityRequest(MainActivity.this, Request.Method.GET, "https://portal.example/channel/get_course_data_subs/", response -> {
                    saveCourseData(appDatabase, (String) response);
                }, error -> {
                    Log.e("VolleyErrorCourseData", "corseData:" + error.toString());
                });
                InANutshell.getInstance().addToRequestQueueWithTag(getAllDataRequest, "");

                // If any stored image data has expired, all images are deleted, not just the
                // expired ones.
                if (!appDatabase.getExpiredImageData().isEmpty()) {
                    appDatabase.deleteAllImages();
                }

                // Runs every 12 hours. REPLACE cancels any scheduled work with the same unique
                // name and enqueues this one, so each launch restarts the period.
                PeriodicWorkRequest userLicenseWork = new PeriodicWorkRequest.Builder(GetLicenseWorker.class, 12, TimeUnit.HOURS).addTag("get_licence_tag").build();
                WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("get_licence_tag", ExistingPeriodicWorkPolicy.REPLACE, userLicenseWork);

            }
            // Scheduled on every launch with a user id, even while the upload service runs, every
            // 2 hours under the same REPLACE rule.
            uploadWorkRequest = new PeriodicWorkRequest.Builder(UpdateDataUsageToServer.class, 2, TimeUnit.HOURS).addTag("updateDataToServer").build();
            WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("updateDataToServer", ExistingPeriodicWorkPolicy.REPLACE, uploadWorkRequest);

        }

        // Reads the user again and sets authState even when the user has no id, which the guarded
        // block above did not do; loadHomeContent reads its token.
        SessionHelper.authState = db.getUser();
        // Feed paging starts at page 1, and onHomeContentLoaded moves it to page 2 once the first
        // page has arrived.
        SessionHelper.nextVideosPageUrl = "https://portal.example/home/videos_for_you/?page=1";
        loadHomeContent();


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::onFabClicked);

        // The topic subscription result is only logged; a failure changes nothing else.
        FirebaseMessaging.getInstance().subscribeToTopic("InANutshellLoginUsers").addOnCompleteListener(task -> {
            String msg = "Subscribed to topic";
            if (!task.isSuccessful()) {
                msg = "Subscribed to topic faiiled";
            }
            Log.d("Main Activity", msg+"InANutshellLoginUsers");
        });

        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every launch.
            CharSequence name = "Upload";
            String description = "Upload channel";
            String CHANNEL_ID = "my_channel_01";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            Objects.requireNonNull(getSystemService(NotificationManager.class)).createNotificationChannel(channel);
        }

        swipeRefresh = findViewById(R.id.main_screen);
        // Refresh reloads the feed only on the home, search and courses screens, judged by the
        // title text. The spinner is stopped at once rather than when the reply arrives, and the
        // loading overlay shows progress instead.
        swipeRefresh.setOnRefreshListener(() -> {
            String text = titleView.getText().toString();
            if (text.contains("Home") ||
                    text.contains("Search") || text.contains("Courses")) {
                loadHomeContent();
            }

            swipeRefresh.setRefreshing(false);
        });
        SessionHelper.checkForUpdate(this);

        // In-app update check through Play Core: on success the info goes to handleAppUpdate on
        // the main thread, and a failed lookup is ignored because no failure listener is added.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo> listener = appUpdateInfo -> {
            this.handleAppUpdate(appUpdateManager, appUpdateInfo);
        };
        appUpdateInfoTask.addOnSuccessListener(com.google.android.play.core.tasks.TaskExecutors.MAIN_THREAD, listener);

        // Must be set before the token listener below can fire, because onFcmTokenSent writes
        // through it.
        sharedPrefsHelper = new PreferencesManager(getApplicationContext());
        Log.e("total bytes used", sharedPrefsHelper.getBandwidthBytes() + " ");

        // Null means the server has never confirmed a token. After a confirmed send it holds
        // "updated", so this lookup stops running on later launches.
        String FirebaseMessagingToken = sharedPrefsHelper.preferences.getString("FirebaseMessagingToken", null);
        if (FirebaseMessagingToken == null) {
            com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
            com.google.android.gms.tasks.OnSuccessListener instanceIdListener = new com.google.android.gms.tasks.OnSuccessListener() {
                @Override
                public void onSuccess(Object instanceIdResult) {
                    // The listener is raw-typed, so the result is cast to InstanceIdResult before
                    // the token is read.
                    String mToken = ((com.google.firebase.iid.InstanceIdResult) instanceIdResult).getToken();
                    updateAccountToken(MainActivity.this, mToken);
                }
            };
            instanceIdTask.addOnSuccessListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, instanceIdListener);
        }


    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops every connectivity listener, this activity's included; onStart registers again on
        // the next start.
        InternetAvailabilityChecker.getInstance().removeAllInternetConnectivityChangeListeners();
    }

    /**
     * Scans the list and returns false as soon as an entry has the given id, otherwise true. Null
     * entries are skipped, and an empty list gives true.
     */
    public static boolean isNotDuplicateAuthor(List<Author> list, String uid) {

        for (Author object : list) {
            if(object==null)
                continue;
            if (object.id.equals(uid)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Shared by onCreate's menu callback and the home response callbacks, so every route runs the
     * same switch logic.
     */
    public final NavListener navItemListener = new NavListener();

    /**
     * The bottom bar's item listener; mainActivity is the activity it switches fragments in.
     */
    public class NavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        /**
         * Holds the enclosing activity, the one whose placeholder, title and bar this listener
         * changes.
         */
        public final MainActivity mainActivity = MainActivity.this;

        @SuppressLint("ResourceType")
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each branch builds a new fragment from the current homeData, so an item picked
            // before any reply passes null; replace removes the previous fragment from the
            // placeholder.
            if (item.getItemId() == R.id.reel) {
                // Swipe refresh checks this title, so these three texts must keep matching its
                // test.
                titleView.setText("Courses");

                bottomNavigation.setBackgroundResource(R.drawable.gradient_home_search);

                FragmentTransaction fragmentTransactionNavigation = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new CoursesFragment(homeData);
                fragment.setRetainInstance(true);
                fragmentTransactionNavigation.replace(R.id.your_placeholder, fragment);
                fragmentTransactionNavigation.commit();
            }
            if (item.getItemId() == R.id.main) {
                bottomNavigation.setBackgroundResource(R.drawable.gradient_main);

                titleView.setText("Home");

                FragmentTransaction fragmentTransactionMain = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new HomeFragment(homeData);
                fragment.setRetainInstance(true);
                fragmentTransactionMain.replace(R.id.your_placeholder, fragment, "Home");
                fragmentTransactionMain.commit();
            }
            if (item.getItemId() == R.id.search) {
                bottomNavigation.setBackgroundResource(R.drawable.gradient_reel_search);

                titleView.setText("Search");

                FragmentTransaction fragmentTransactionSearch = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new SearchFragment(homeData);
                fragment.setRetainInstance(true);
                fragmentTransactionSearch.replace(R.id.your_placeholder, fragment, "Search");
                fragmentTransactionSearch.commit();
            }
            // Returning true lets the bar mark the item as selected, for any id, including ids
            // that have no branch above.
            return true;
        }
    }

    /**
     * Posts an author request with no form fields; the user is identified only by SessionHelper's
     * auth headers.
     */
    public final void requestAuthorAccess() {
        @SuppressLint("SetTextI18n") StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/requests/request_for_author/", response -> {
            try {
                // The success toast needs a reply that parses as a JSON object. Its content is
                // never read, and text that is not JSON shows the error toast instead.
                JSONObject object = new JSONObject(response);
                FancyToast.makeText(getApplicationContext(), "Request sent to admin!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            } catch (JSONException j) {
                j.printStackTrace();
                Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_LONG).show();
                Log.e("Main Activity", "" + j.getLocalizedMessage());
            }
        }, error -> {
            Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_LONG).show();
            Log.e("Main Activity", "" + error.getLocalizedMessage());
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(getApplicationContext());
            }

            @Override
            public Map<String, String> getParams() {
                // An empty map, so the request carries no form fields.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        InANutshell.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 101, the in-app update flow, is handled. Any result other than OK is just
        // logged, and the app keeps running.
        switch (requestCode) {
            case 101:
                if (resultCode != Activity.RESULT_OK) {
                    Log.e("updateissue", String.valueOf(resultCode));
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any refresh spinner still showing when the screen returns.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The no-argument Handler posts to this thread's looper, which is the main thread here.
        Handler handler = new Handler();
        // 200 ms after each start, initialises the checker with this activity and adds it as a
        // listener.
        handler.postDelayed(() -> {
            InternetAvailabilityChecker.init(this);
            InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        }, 200);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            Toast.makeText(this, "Touch", Toast.LENGTH_SHORT).show();
        }
        // Every event still goes to the default handling, whatever the check above did.
        return super.onTouchEvent(event);
    }

}
