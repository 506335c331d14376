/*
 * Shows one course's detail screen and handles buying it. onCreate reads the role flags from the
 * intent, binds the views and posts the course id to the course data endpoint. onCourseDataLoaded
 * parses the reply through the parse helpers into the shared courseData, settles the author,
 * subscriber or viewer role, updates Firebase topic subscriptions, fills the header and attaches a
 * CoursePagerAdapter with tabs. Purchase runs through the buy dialog, openCheckout (which stores
 * orderId and opens the Razorpay Checkout) and onPaymentSuccess, which sends that orderId to the
 * charge endpoint, so openCheckout must succeed first. showLoader and hideLoader bracket each
 * network request.
 */
package com.jaldevik.shrikrupascienceacademy.Course.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import app.session.SessionHelper;
import app.course.detail.CourseParamsRequest;
import app.course.detail.CourseVideosRequest;
import app.course.detail.PaymentClickListener;
import app.course.detail.ProgressHidingListener;
import app.channel.material.CoursePagerAdapter;
import app.course.model.CourseDetail;
import app.course.model.CourseSection;
import app.course.model.LectureVideo;
import app.course.model.LiveSession;
import app.course.model.MaterialFile;
import app.course.model.MaterialSection;
import app.course.model.MaterialSections;
import app.course.model.MediaLink;
import app.course.model.NamedEntry;
import app.course.model.SectionList;
import app.course.model.Subscriber;
import app.core.AppDatabase;
import app.dialog.bottom.BottomDialog;
import app.course.model.CourseOverview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PaymentResultListener routes the Checkout outcome back here, to onPaymentSuccess or
 * onPaymentError.
 */
public class CourseDetailActivity extends AppCompatActivity implements PaymentResultListener {
    public static final String TAG = "activity".getClass().getName();
    public ImageView headerImage;
    public TextView titleView, authorView, ratingView, priceView;
    public RatingBar ratingBar;
    public ViewPager viewPager;
    public Button buyButton;
    public CoursePagerAdapter pagerAdapter;
    public View dialogView;
    public AVLoadingIndicatorView loader;
    /**
     * orientation holds "PORTRAIT" or "LANDSCAPE" as set by onConfigurationChanged and read by
     * onBackPressed. courseTitle is filled by parseOverview and orderId by openCheckout, and both
     * feed the payment steps.
     */
    public String courseId, courseTitle, orientation = "PORTRAIT", orderId;
    /**
     * Starts at 1 and is replaced by parseOverview only when "pricing" parses as a whole number,
     * so "499" gives 499 while "499.00" leaves the current value.
     */
    public int price = 1;
    public boolean isSubscriber, isViewer;
    /**
     * Boxed, but onCreate always assigns it from the intent, so it holds a value before any pager
     * adapter receives it.
     */
    public Boolean isAuthor;
    /**
     * Created empty in onCreate, filled in place by onCourseDataLoaded and handed to every
     * CoursePagerAdapter built here.
     */
    public CourseDetail courseData;

    /**
     * Shows the loader, then posts a subscription request for the course. The reply is a JSON
     * object with a boolean "error" and a "message". Its message is shown as a success or error
     * toast depending on that flag. Both callbacks hide the loader before anything else, so it
     * clears even when parsing fails.
     */
    public static void requestCourseSubscription(final CourseDetailActivity activity) {
        activity.showLoader();
        CourseVideosRequest stringRequest = new CourseVideosRequest(activity, Request.Method.POST, "https://backend.example/requests/request_for_course_subscription/",
                response -> {
                    Toast toast;
                    activity.hideLoader();
                    try {
                        Log.e("response",response);
                        JSONObject obj = new JSONObject(response);
                        // For example {"error":false,"message":"Sent"} gives a success toast
                        // reading "Sent". A reply without an "error" key throws JSONException and
                        // falls through to the generic error toast.
                        if(!obj.getBoolean("error")){
                            toast = FancyToast.makeText(activity.getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG, FancyToast.SUCCESS, false);
                        }
                        else{
                            toast = FancyToast.makeText(activity.getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG, FancyToast.ERROR, false);
                        }
                        toast.show();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        FancyToast.makeText(activity.getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();


                    }
                },
                error -> {
                    activity.hideLoader();
                    FancyToast.makeText(activity.getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();

                });
        // Queued through the InANutshell singleton under the tag "Request to author".
        InANutshell.getInstance().addToRequestQueueWithTag(stringRequest, "Request to author");

    }

    /**
     * Each key other than "section_count" is a section title mapping to an object with section_id,
     * section_no and a videos array. A JSONException stops the loop. Sections already added are
     * kept, and the section being built is dropped.
     */
    public final SectionList parseCourseContent(JSONObject input) {
        SectionList sections = new SectionList();
        try {
            // getString throws when the key is absent, so a payload without section_count returns
            // an empty SectionList.
            String sectionCount = input.getString("section_count");
            Iterator<String> iterator = input.keys();
            while (iterator.hasNext()) {
                String sectionTitle = iterator.next();
                if (sectionTitle.equals("section_count")) continue;
                JSONObject section = input.getJSONObject(sectionTitle);
                JSONArray videos = section.getJSONArray("videos");
                CourseSection cSection = new CourseSection();
                cSection.id = section.getString("section_id");
                cSection.name = sectionTitle;
                // The description field holds the section number, not a text description.
                cSection.description = section.getString("section_no");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    LectureVideo lVideo = new LectureVideo();
                    lVideo.videoId = video.getString("video_id");
                    lVideo.videoTitle = video.getString("title");
                    // A video missing any of the keys read here ends parsing at that video.
                    String sectionId = video.getString("section_id");
                    lVideo.videoLength = video.getString("video_length");
                    String uploadedOn = video.getString("uploaded_on");
                    String thumbnailUrl = video.getString("video_thumbnail_url");
                    String isFree = video.getString("is_free");
                    // Upper-cases the first character, turning "true" into "True" and "false" into
                    // "False", so is_free must be a non-empty string.
                    isFree = isFree.substring(0, 1).toUpperCase() + isFree.substring(1);
                    lVideo.isFree = isFree;
                    cSection.lectures.add(lVideo);
                }
                sections.sections.add(cSection);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * url is the course id passed in from onCreate. course_overview, course_content,
     * course_announcements and course_material are required: if any one is missing, control jumps
     * to the outer catch and the header stays unfilled. The later blocks are optional and fall
     * back to empty lists.
     */
    public void onCourseDataLoaded(String url, String response) {
        try {
            Log.d(TAG, "Response stringRequestCourseData -> " + response);
            JSONObject json = new JSONObject(response);
            JSONObject overview = json.getJSONObject("course_overview");
            courseData.media = parseOverview(overview);
            JSONObject content = json.getJSONObject("course_content");
            courseData.sectionList = parseCourseContent(content);
            JSONArray anns = json.getJSONArray("course_announcements");
            courseData.namedEntries = parseAnnouncements(anns);
            JSONObject course_material = json.getJSONObject("course_material");
            courseData.materials = parseCourseMaterial(course_material);
            // Subscribers and batches share one try, so a missing course_subscriber also leaves
            // batches empty, even when course_batches is present.
            try {
                JSONArray subs = json.getJSONArray("course_subscriber");
                courseData.subscribers = parseSubscribers(subs);

                JSONArray courseBatches = json.getJSONArray("course_batches");
                courseData.batches = parseBatches(courseBatches);
            } catch (Exception e) {
                courseData.subscribers = new ArrayList<>();
                courseData.batches = new ArrayList<>();
            }
            try {
                JSONArray courseMeeting = json.getJSONArray("course_meeting");
                Log.e("Empty", "MeetingModel" + json.getJSONArray("course_meeting"));
                courseData.liveSessions = parseMeetings(courseMeeting);
            } catch (Exception e) {
                Log.e("Empty", "MeetingModel" + e.toString());
                courseData.liveSessions = new ArrayList<>();
            }
            try {
                // The keys are read in order, so a missing key leaves the flags after it
                // unassigned by this method.
                courseData.myRating = json.getString("my_rating");
                courseData.canAcceptSubscriberRequests = json.getBoolean("subscriber_requests_accept_author");
                courseData.canAnnounce = json.getBoolean("announcement_author");
                courseData.isEnrolled = json.getBoolean("meeting_author");
            } catch (Exception e) {
                Log.e("Empty", "MeetingModel" + e.toString());
                courseData.liveSessions = new ArrayList<>();
            }

            // An educator viewing their own course is treated as its author
            if (SessionHelper.authState.isAuthor.toLowerCase().contains("true") && courseData.media.authorId.equals(SessionHelper.authState.id)) {
                // The author also gets subscriber rights and the buy button is hidden. The push
                // topic is "CourseID" plus the course id, for example "CourseID42".
                isAuthor = true;
                isSubscriber = true;
                isViewer = false;
                buyButton.setVisibility(View.GONE);
                FirebaseMessaging.getInstance().subscribeToTopic("CourseID" + url).addOnCompleteListener((task) -> {
                    String msg = "Subscribed to topic";
                    if (!task.isSuccessful()) {
                        msg = "Subscribed to topic failed";
                    }
                    Log.d(TAG, msg + url);
                });
            }
            // Looks up the locally stored course rows for this id. If the first row's queue marker
            // contains "subscribe", the user counts as subscribed. No rows means not queued.
            AppDatabase handler = new AppDatabase(getApplicationContext());
            boolean inQue=false;
            ArrayList<CourseData> allCoursesQue =new ArrayList<>();
            allCoursesQue = (ArrayList<CourseData>) handler.getCourseById(url);
            if(!allCoursesQue.isEmpty()){
                if(allCoursesQue.get(0).KEY_COURSE_IS_IN_QUE.contains("subscribe")){
                    inQue=true;
                }
            }
            // Locally queued subscriptions count as subscribed; other viewers leave the course topic
            if (inQue) {
                // Runs after the author check, so a queued course resets isAuthor to false even if
                // the block above set it true.
                isAuthor = false;
                isSubscriber = true;
                isViewer = false;
                buyButton.setVisibility(View.GONE);

                FirebaseMessaging.getInstance().subscribeToTopic("CourseID" + url).addOnCompleteListener((task) -> {
                    String msg = "Subscribed to topic";
                    if (!task.isSuccessful()) {
                        msg = "Subscribed to topic faiiled";
                    }
                    Log.d(TAG, msg + url);
                });
            } else if (!courseData.media.authorId.equals(SessionHelper.authState.id)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("CourseID" + url).addOnCompleteListener((task) -> {
                    String msg = "unSubscribed to topic";
                    if (!task.isSuccessful()) {
                        msg = "unSubscribed to topic faiiled";
                    }
                    Log.d(TAG, msg + url);
                });
            }

            hideLoader();
            // Float.parseFloat throws on a non-numeric rating, and the empty catch swallows it.
            // The texts set before that call stay, and the stars are left unset.
            try {

                titleView.setText(courseData.media.title);
                authorView.setText(courseData.media.author);
                ratingView.setText(courseData.media.rating);
                priceView.setText("\u20b9" + courseData.media.price);
                // For example a rating of "4.5" fills four and a half stars.
                ratingBar.setRating(Float.parseFloat(courseData.media.rating));
            } catch (Exception e) {
            }


            // String concatenation gives Picasso a non-null path even when thumbnail is null.
            Picasso.get().load("" + courseData.media.thumbnail).fit().into(headerImage);
            // The final true marks that course data loaded. Both failure paths pass false instead.
            pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), url, isAuthor, isViewer, isSubscriber, courseData, true);
            viewPager.setAdapter(pagerAdapter);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

        } catch (JSONException e) {
            hideLoader();
            e.printStackTrace();
            Log.d(TAG, "stringRequestCourseData Error " + e.getLocalizedMessage());

            // On a malformed reply, a plain viewer is sent back to the main screen, while authors
            // and subscribers still get the tabs, built with the false flag.
            if (isViewer) {

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
                // context rather than an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            } else {
                pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), url, isAuthor, isViewer, isSubscriber, courseData, false);
                viewPager.setAdapter(pagerAdapter);
                TabLayout tabLayout = findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The role flags and views must be set before the request is queued, because both
        // callbacks read them. showLoader also needs dialogView and loader bound.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_detail);

        isAuthor = getIntent().getBooleanExtra("is_author", false);
        isSubscriber = getIntent().getBooleanExtra("is_subscriber", false);
        // Defaults to true, so an intent without role extras treats the user as a prospective
        // buyer.
        isViewer = getIntent().getBooleanExtra("is_viewer", true);

        loader = findViewById(R.id.avi);
        dialogView = findViewById(R.id.dialog_view);
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackPressed());
        courseData = new CourseDetail();
        courseId = getIntent().getStringExtra("course_id");
        viewPager = findViewById(R.id.view_pager);
        headerImage = findViewById(R.id.header_image_top).findViewById(R.id.header_image_top);
        buyButton = findViewById(R.id.fab_buy);
        titleView = findViewById(R.id.courses_title);
        authorView = findViewById(R.id.course_author);
        ratingView = findViewById(R.id.course_rating);
        priceView = findViewById(R.id.course_price);
        ratingBar = findViewById(R.id.ratingBar);

        buyButton.setOnClickListener(this::onBuyClicked);
        // The course id is given to CourseParamsRequest and captured by the success callback as
        // the topic suffix.
        final String url = courseId;
        showLoader();
        CourseParamsRequest stringRequestCourseData = new CourseParamsRequest(this, Request.Method.POST, "https://backend.example/channel/course_data/",
                response -> onCourseDataLoaded(url, response),
                error -> {
                    hideLoader();
                    // An auth failure logs the session out and then still follows the same viewer
                    // or member routing as any other error.
                    if (error instanceof AuthFailureError) {
                        SessionHelper.logout(getApplicationContext());
                    }
                    if (isViewer) {

                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(i);
                    } else {
                        pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), url, isAuthor, isViewer, isSubscriber, courseData, false);
                        viewPager.setAdapter(pagerAdapter);
                        TabLayout tabLayout = findViewById(R.id.tabs);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                }, url);

        InANutshell.getInstance().addToRequestQueue(stringRequestCourseData);
        // Only viewers keep the buy button. onCourseDataLoaded can hide it later for authors and
        // queued subscribers.
        if (!isViewer) {
            buyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bottom dialog by assigning the builder fields and then calling create(). "Request
     * author" is wired to ProgressHidingListener and "Pay Online" to PaymentClickListener, and
     * each receives this activity.
     */
    public void onBuyClicked(View view) {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.title = "Buy Course";
        builder.cancelText = "Request author";
        builder.cancelListener = new ProgressHidingListener(this);
        builder.okText = "Pay Online";
        builder.okListener = new PaymentClickListener(this);
        builder.create();
    }

    public void hideLoader() {
        // INVISIBLE rather than GONE keeps the overlay's layout space while hiding it.
        dialogView.setVisibility(View.INVISIBLE);
        loader.hide();
    }

    /**
     * Maps each announcement's "message" to name and "timestamp" to value. "id" must be present,
     * but it is not stored. An entry that fails to parse ends the loop, and the earlier entries
     * are returned.
     */
    public final ArrayList<NamedEntry> parseAnnouncements(JSONArray anns) {
        ArrayList<NamedEntry> announcementList = new ArrayList<>();
        try {
            for (int i = 0; i < anns.length(); i++) {
                NamedEntry entry = new NamedEntry();
                JSONObject jsonObject = anns.getJSONObject(i);
                String id = jsonObject.getString("id");
                entry.name = jsonObject.getString("message");
                entry.value = jsonObject.getString("timestamp");
                announcementList.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return announcementList;
    }

    public final ArrayList<MediaLink> parseBatches(JSONArray batchesArray) {
        ArrayList<MediaLink> batchList = new ArrayList<>();
        try {
            for (int i = 0; i < batchesArray.length(); i++) {
                JSONObject jsonObject = batchesArray.getJSONObject(i);
                // MediaLink takes title, description, created_on and id in that order.
                batchList.add(new MediaLink(jsonObject.getString("title"), jsonObject.getString("description"), jsonObject.getString("created_on"), jsonObject.getString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batchList;
    }

    /**
     * Uses the same keyed-section layout as parseCourseContent, with a "materials" array in place
     * of "videos". A parse failure returns the sections completed before it.
     */
    public final MaterialSections parseCourseMaterial(JSONObject input) {
        MaterialSections materialSections = new MaterialSections();
        try {
            String sectionCount = input.getString("section_count");
            Iterator<String> iterator = input.keys();
            while (iterator.hasNext()) {
                String sectionTitle = iterator.next();
                if (sectionTitle.equals("section_count")) continue;
                JSONObject section = input.getJSONObject(sectionTitle);
                JSONArray materials = section.getJSONArray("materials");
                MaterialSection cSection = new MaterialSection();
                cSection.sectionId = section.getString("section_id");
                cSection.sectionName = sectionTitle;
                cSection.sectionNo = section.getString("section_no");
                for (int i = 0; i < materials.length(); i++) {
                    JSONObject file = materials.getJSONObject(i);
                    MaterialFile matFile = new MaterialFile();
                    matFile.id = file.getString("id");
                    matFile.name = file.getString("title");
                    matFile.url = file.getString("material_url");
                    matFile.uploadedOn = file.getString("uploaded_on");

                    cSection.files.add(matFile);
                }
                materialSections.sections.add(cSection);
                // Logs the accumulated sections after each section is added.
                Log.d(TAG, "courseMaterialModel " + materialSections);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Material data", e.toString());
        }
        return materialSections;
    }

    public final ArrayList<LiveSession> parseMeetings(JSONArray meetings) {
        ArrayList<LiveSession> sessions = new ArrayList<>();
        try {
            for (int i = 0; i < meetings.length(); i++) {
                JSONObject jsonObject = meetings.getJSONObject(i);
                // duration is read with getLong, so a non-numeric value throws JSONException and
                // ends the list at that meeting.
                sessions.add(new LiveSession(jsonObject.getString("title"), jsonObject.getString("description"), jsonObject.getString("schedule_on"), jsonObject.getString("id"), jsonObject.getString("meeting_start_time"), jsonObject.getString("status"), jsonObject.getString("batch_id"), jsonObject.getString("batch_title"), jsonObject.getLong("duration")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * Also writes the courseTitle and price fields of the activity as side effects. The first
     * missing key stops reading, and the partly filled overview is still returned.
     */
    public final CourseOverview parseOverview(JSONObject data) {
        CourseOverview overview = new CourseOverview();
        try {

            overview.thumbnail = data.getString("thumbnail_url");
            overview.title = data.getString("title");
            try {
                // The inner try keeps courseTitle unchanged when the title can't be read.
                courseTitle = data.getString("title");
            } catch (Exception e) {
            }
            overview.description = data.getString("description");
            overview.level = data.getString("level");
            // Neither count is stored, but both keys must exist or the fields after them stay
            // unset.
            String numSections = data.getString("section_count");
            String totalLectures = data.getString("video_lecture_count");
            overview.rating = data.getString("ratings");
            overview.price = data.getString("pricing");
            try {
                // For example "pricing":"499" sets price to 499. A value such as "free" throws,
                // and the empty catch leaves price at its previous value.
                price = Integer.parseInt(data.getString("pricing"));
            } catch (Exception e) {
            }

            overview.learn = data.getString("learn");
            overview.require = data.getString("require");
            overview.authorId = data.getString("instructor_id");
            overview.authorImage = data.getString("instructor_avatar");
            overview.author = data.getString("instructor_username");
            overview.authorRating = data.getString("instructor_rating");
            overview.authorCourses = data.getString("instructor_course_count");
            overview.authorStudents = data.getString("instructor_student_count");
            overview.noOfStudents = data.getString("student_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return overview;
    }

    public final ArrayList<Subscriber> parseSubscribers(JSONArray subscribers) {
        ArrayList<Subscriber> subscriberList = new ArrayList<>();
        try {
            for (int i = 0; i < subscribers.length(); i++) {
                JSONObject jsonObject = subscribers.getJSONObject(i);
                subscriberList.add(new Subscriber(jsonObject.getString("id"), jsonObject.getString("subscribed_on"), jsonObject.getString("price_paid"), jsonObject.getString("batch_title"), jsonObject.getString("user_name"), jsonObject.getString("user_avatar"),jsonObject.getString("batch_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subscriberList;
    }

    @Override
    public void onBackPressed() {
        // Clears the session's current course before leaving. It then forces portrait if the last
        // recorded orientation was landscape.
        SessionHelper.currentCourse = null;
        if (orientation.equals("LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // setSystemUiVisibility replaces the flags rather than adding to them, so this second call
        // leaves only layout-fullscreen in effect.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Log.e("inConfChan", "incce");

        FragmentManager fm = getSupportFragmentManager();
        // Pops a pushed fragment first, and the activity itself closes only when the back stack is
        // empty.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait leave the recorded value unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "LANDSCAPE";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "PORTRAIT";
                break;
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Called by Checkout when payment fails or is cancelled. It clears the loader and shows an
        // error toast.
        hideLoader();
        FancyToast.makeText(getApplicationContext(), "Please contact contact@vendor.example.Something went wrong!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();

    }

    @Override
    public void onPaymentSuccess(String s) {

        // s is the payment id that Checkout reports. It is sent together with courseId and the
        // orderId stored by openCheckout.
        Log.e("payment Success", s);

        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.logo);
        showLoader();
        // This topic is the bare course id, without the "CourseID" prefix used in
        // onCourseDataLoaded.
        FirebaseMessaging.getInstance().subscribeToTopic(courseId);
        String url = "https://backend.example/channel/charge/?course_id=" + courseId + "&payment_id=" + s + "&order_id=" + orderId;
        final CourseDetailActivity activity = this;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // A confirmed charge returns the user to the main screen in a new task and
                    // shows a success toast.
                    hideLoader();

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(i);
                    FancyToast.makeText(activity, "Course Purchased Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                },
                error -> {
                    hideLoader();
                    FancyToast.makeText(activity, "Something went wrong, Please try again!", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }) {
            // Adds the session's auth headers to the charge request.
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(getApplicationContext());
            }
        };
        InANutshell.getInstance().addToRequestQueueWithTag(stringRequest, "success_payment");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies layout-fullscreen each time the activity returns to the foreground, undoing
        // any other flags set while it was away.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Does the same as the success callback in onPaymentSuccess, but the toast is shown on the
     * given activity.
     */
    public void showPurchaseSuccess(Activity activity, String response) {
        hideLoader();

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
        FancyToast.makeText(activity, "Course Purchased Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
    }

    /**
     * Hides the loader and shows a styled error toast.
     */
    public void showPurchaseFailure(Activity activity, VolleyError error) {
        hideLoader();
        FancyToast.makeText(activity, "Something went wrong, Please try again!", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();

    }

    /**
     * Same as showPurchaseFailure, but uses a plain platform Toast.
     */
    public void showPurchaseFailureToast(Activity activity, VolleyError error) {
        hideLoader();
        Toast.makeText(activity, "Something went wrong, Please try again!", Toast.LENGTH_SHORT).show();

    }

    /**
     * Expects a reply with a boolean "error" and, on success, an "order_id". That id is stored in
     * orderId for onPaymentSuccess, and then Checkout opens over the given activity with the
     * prefilled user details. A malformed reply shows the support message instead.
     */
    public void openCheckout(Checkout checkout, Activity activity, String response) {
        hideLoader();
        try {
            Log.e("response",response);
            JSONObject obj = new JSONObject(response);
            if(!obj.getBoolean("error")){
                orderId = obj.getString("order_id");

                final Activity activity1 = activity;
                final Checkout co = checkout;
                try {
                    JSONObject options = new JSONObject();
                    options.put("prefill.name", SessionHelper.authState.username);
                    // For example, a course titled "Physics" with id 42 gives "Payment for
                    // Physics(42)".
                    options.put("description", "Payment for " + courseTitle + "(" + courseId + ")");
                    options.put("prefill.contact", SessionHelper.authState.phoneNo);
                    options.put("prefill.email", SessionHelper.authState.email);
                    options.put("currency", "INR");
                    options.put("order_id", orderId);
                    // An exception while building the options is only printed, so Checkout does
                    // not open and no toast appears.
                    co.open(activity1, options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(activity, "Payment Failed!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Can not subscribe to the course, please contact our support for further assistance!", Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoader() {
        // Makes the overlay visible before starting the indicator, the reverse of hideLoader.
        dialogView.setVisibility(View.VISIBLE);
        loader.show();
    }
}
