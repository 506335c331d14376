/*
 * Uploads a course stored on the device to a server and then replaces the local copy with the
 * server's version. Intents from the static starters reach onHandleIntent, which picks one of
 * three paths: create a course (course info JSON plus cover image), update a changed course, or
 * download all course data. VideoUploadTask sends the first pending video of a course as a
 * multipart request and reports progress through a notification and local broadcasts. On success
 * it calls uploadCourseById again, which sends the next pending video and, when none is left,
 * fetches the server copy with fetchCourseData. Two SharedPreferences values steer each pass:
 * "uploading" holds the id of the course whose info was already sent, and the key named by a
 * course id holds the id used toward the server. Network work finishes on Volley or RxJava io
 * threads, so its results arrive after onHandleIntent has returned.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Helper.FileUploadService;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.course.upload.AuthenticatedUploadRequest;
import app.course.upload.CourseUploadCallback;
import app.course.model.CourseVideoModel;
import app.course.model.Section;
import app.core.PreferencesManager;
import app.core.ChannelService;
import app.core.ApiClient;
import app.core.AppDatabase;
import app.core.ProgressRequestBody;
import app.session.SessionHelper;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class uploadCourseToServer extends IntentService
{
    /**
     * The three action strings select the branch in onHandleIntent; an intent whose action matches
     * none of them does nothing.
     */
    private static final String ACTION_UPLOAD = "com.jaldevik.inanutshell.Channel.Service.action.UPLOAD";
    private static final String ACTION_UPDATE = "com.jaldevik.inanutshell.Channel.Service.action.UPDATE";
    private static final String ACTION_GETDATA = "com.jaldevik.inanutshell.Channel.Service.action.GETDATA";

    /**
     * Extra key for the local course id, set by the upload and update starters; the get-data
     * action sends no course id.
     */
    private static final String EXTRA_COURSE_ID = "com.jaldevik.inanutshell.Channel.Service.extra.COURSE_ID";
    /**
     * Set by showUploadNotification before each video upload starts; the VideoUploadTask callbacks
     * check it for null before they touch the notification.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Holds the last response body from either the blocking course update or the video upload
     * call; uploadVideoParts reads it right after its call returns.
     */
    public ResponseBody uploadResponse;
    /**
     * Disposable of the current video upload stream, replaced on each subscribeUpload call.
     */
    public io.reactivex.disposables.Disposable uploadSubscription;


    /**
     * IntentService takes the name of its worker thread in its constructor, and the framework
     * creates the service through this no-argument constructor.
     */
    public uploadCourseToServer() {
        super("uploadCourseToServer");
    }

    /**
     * Starts this service to upload the changes of a course. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startCourseUpdate(Context context, String courseid)
    {
        // The update action makes onHandleIntent build the payload only from rows flagged as
        // changed, instead of sending the full course.
        Intent intent = new Intent(context, uploadCourseToServer.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_COURSE_ID, courseid);
        context.startService(intent);
    }

    public static void enqueueCourseUpload(Context context, String courseid)
    {
        // Starts the create path. uploadCourseById decides from stored state whether to send
        // course info, the next video or the final fetch, so the same call also resumes a
        // half-finished upload.
        Intent intent = new Intent(context, uploadCourseToServer.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_COURSE_ID, courseid);
        context.startService(intent);
    }

    public static void fetchAllCourseData(Context context)
    {
        // Any exception thrown by startService is caught and ignored, so the caller gets no sign
        // that nothing was started.
        try {
            Intent intent = new Intent(context, uploadCourseToServer.class);
            intent.setAction(ACTION_GETDATA);
            context.startService(intent);
        }
        catch (Exception e){

        }
    }

    /**
     * Called from onUploadSuccess after each video. Re-entering uploadCourseById turns the upload
     * into a loop that takes the next pending video until the list is empty.
     */
    public static void resumeUpload(uploadCourseToServer worker, String courseId) {
        worker.uploadCourseById(courseId);
    }

    /**
     * Returns null when the path is null or no file exists there, so uploadVideoParts can pass
     * null for the optional SD file. Otherwise the part's body reports progress to the emitter.
     */
    public static MultipartBody.Part createVideoPart(uploadCourseToServer worker, String fieldKey, String filePath, FlowableEmitter<Double> emitter) {
        MultipartBody.Part part = null;
        if (filePath != null && new File(filePath).exists()) {
            File file = new File(filePath);
            part = MultipartBody.Part.createFormData(fieldKey, file.getName(), worker.createProgressBody(file, FileUploadService.MediaType.VIDEO.mimeType, emitter));
        }
        return part;
    }

    public static RequestBody createTextPartFor(uploadCourseToServer worker, String text) {
        return worker.createTextBody(text);
    }

    public static void resetUploadState(uploadCourseToServer worker) {
        // Intentionally empty.
    }

    /**
     * Writing "Null" means the next uploadCourseById for this course no longer matches the stored
     * value, so a failed update starts over from the course info step.
     */
    public static void clearUploadingFlag(PreferencesManager preferences, Throwable throwable) {
        preferences.editor.putString("uploading", "Null");
        preferences.editor.commit();
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if (intent != null) {
            // Notification channels exist only from Android O on. The id "102" must match the one
            // showUploadNotification uses, and the sound is cleared so progress updates stay
            // silent; creating the same channel again on each intent does no harm.
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {
                CharSequence name
                        = getString(R.string.app_name) + " Notification";
                String Description
                        = "Notifications "+getString(R.string.app_name);
                int importance
                        = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel
                        = new NotificationChannel(
                        "102", name, importance);
                mChannel.setDescription(Description);
                mChannel.setSound(null,null);
                NotificationManager notificationManager
                        = getSystemService(
                        NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);
            }
            // Each branch only starts its work and returns; results are handled later in callbacks
            // on other threads.
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                final String courseid = intent.getStringExtra(EXTRA_COURSE_ID);
                uploadCourseById(courseid);
            }
            else if(ACTION_UPDATE.equals(action)){
                final String courseid = intent.getStringExtra(EXTRA_COURSE_ID);
                // buildCourseUpdatePayload reads the changed rows. A JSONException here stops the
                // update before uploadCourseUpdate writes the "uploading" flag.
                try {
                    JSONObject data = buildCourseUpdatePayload(courseid);
                    uploadCourseUpdate(data,courseid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(ACTION_GETDATA.equals(action)){
                // This request carries no course id. The response can hold many courses and is
                // merged into the database without deleting anything first.
                String url ="https://courses.example/channel/get_course_data_all/";
                AuthenticatedUploadRequest req = new AuthenticatedUploadRequest(uploadCourseToServer.this, Request.Method.GET,
                        url,
                        response -> {
                            handleAllCourseDataResponse(response.toString());
                        }, error -> {
                    Log.e("VolleyErrorCourseData", "corseData:" + error.toString());

                });
                // The request goes onto the app-wide Volley queue, so the response is handled
                // after this intent has finished.
                InANutshell.getInstance().addToRequestQueueWithTag(req, "");
            }
        }
    }

    public final void uploadCourseById(String courseId) {
        try {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String Uploadingid = prefs.getString("uploading","NULL");
            // The stored "uploading" value marks a course whose info has already been sent. The
            // test is equality, not a substring match. When it matches, only the
            // pending videos or the final refresh remain; otherwise the course info is uploaded
            // first.
            if(Uploadingid.equals(courseId)){
                // Only reached after the info step. A non-empty pending list starts
                // VideoUploadTask, which picks the first entry itself.
                AppDatabase db = new AppDatabase(getApplicationContext());
                List<CourseVideoModel> videosData = db.getPendingVideosByCourse(courseId);
                if(!videosData.isEmpty())
                {
                    // Videos are still pending, upload the next one
                    new VideoUploadTask().execute(courseId);
                }
                else
                {
                    // The value stored under the course id key is the id sent to the server; if
                    // the key is absent, the string "NULL" goes into the course_id query
                    // parameter.
                    String id = prefs.getString(courseId, "NULL");
                    fetchCourseData(id,courseId);
                }
            }
            else{
                // buildCourseInfoJson throws IndexOutOfBoundsException when no course row exists.
                // Only JSONException is caught below, so that error leaves this method.
                JSONObject data = buildCourseInfoJson(courseId);
                uploadCourseInfo(data,courseId);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the server copy. id goes into the query string unencoded, while courseId names the
     * local rows that handleCourseDataResponse deletes. Failures are only logged, so "uploading"
     * keeps this course's id.
     */
    public final void fetchCourseData(String id, String courseId) {
        String url = "https://courses.example/channel/get_course_data/?course_id="+id;
        StringRequest req =new StringRequest(Request.Method.GET,
                url,
                response -> {
                    handleCourseDataResponse(id, courseId, response.toString());
                },
                error -> Log.e("VolleyErrorCourseData", "corseData:" + error.toString())) {
            @Override
            public Map<String, String> getHeaders() {
                // Auth headers come from SessionHelper on every request, with the application
                // context.
                return SessionHelper.getAuthHeaders(uploadCourseToServer.this.getApplicationContext());
            }
        };
        InANutshell.getInstance().addToRequestQueueWithTag(req, "");
    }

    /**
     * Stores the course id and uploads the next pending video of the course,
     * or reloads the course data when no video is left.
     */
    public void startPendingUpload(PreferencesManager preferences, String id) {
        AppDatabase db;
        // Maps the course id to itself, so later reads of that key in subscribeUpload and
        // uploadCourseById use the local id as the server id for this course.
        preferences.editor.putString(id, id);
        preferences.editor.commit();
        db = new AppDatabase(getApplicationContext());

        // Same branch as the uploaded case in uploadCourseById: pending videos first, otherwise
        // fetch the server copy, with id as both the server and the local id.
        List<CourseVideoModel> videosData = db.getPendingVideosByCourse(id);
        if(!videosData.isEmpty())
        {
            new VideoUploadTask().execute(id);
        }
        else
        {
            fetchCourseData(id,id);
        }
    }

    /**
     * Replaces the local copy of a course with the data returned by the server.
     */
    public void handleCourseDataResponse(String id, String course_id,String response) {
        // Runs in the Volley callback. Local rows change only when the response's "error" flag is
        // false; if the "error" key is missing, getBoolean throws JSONException and nothing
        // changes.
        Log.e("response_course_data", "data:" + response);
        AppDatabase db;
        JSONObject resp = null;
        try {
            resp = new JSONObject(response);
            if(resp.getBoolean("error")== false)
            {
                db = new AppDatabase(getApplicationContext());
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The queue entry, the flag reset and the deletion of course, sections and videos
                // for the local id all happen before the new data is parsed. If parsing fails
                // later, the course is already gone locally and "uploading" is already "Null".
                try {
                    Log.e("course_id","d"+id+course_id);
                    db.removeCourseFromQueue(course_id);
                    editor.putString("uploading","Null");
                    editor.commit();
                    db.deleteCourse(course_id);
                    db.deleteSectionsByCourse(course_id);
                    db.deleteVideosByCourse(course_id);
                } catch (Exception e) {
                    Log.e("error in 1", e.toString());
                }
                JSONObject jsonObject;
                // The three arrays arrive as JSON strings inside the response and are parsed a
                // second time; only the first course object is used.
                JSONArray courseData = new JSONArray(resp.getString("course_data"));
                JSONArray sectionData = new JSONArray(resp.getString("section_data"));
                JSONArray videoData = new JSONArray(resp.getString("videos_data"));
                jsonObject = courseData.getJSONObject(0);
                // The server id, not the local course_id, becomes the key of the new rows, so from
                // here on the course is stored under id. Two flags are fixed to "false" instead of
                // being read from the response.
                CourseData course = new CourseData(id,jsonObject.getString("title"),jsonObject.getString("description"),
                        jsonObject.getString("learn"),jsonObject.getString("require"),jsonObject.getString("tags"),
                        jsonObject.getString("pricing"),jsonObject.getString("thumbnail"),jsonObject.getString("level"),
                        jsonObject.getString("is_downloadable"),jsonObject.getString("is_streaming_allowed"),
                        jsonObject.getString("is_emulators_allowed"),jsonObject.getString("is_rooted_allowed")
                        ,jsonObject.getString("is_screen_cast_allowed"),"false","false",
                        jsonObject.getString("update_version"));
                db.insertCourse(course);
                //SECTIONS
                JSONObject sectionObject;
                // Each section opens its own writable handle and closes it after the insert.
                // Insert errors are swallowed so one bad row does not stop the loop, but a missing
                // key ends the loop through the outer catch.
                try {
                    for (int i = 0; i < sectionData.length(); i++) {
                        sectionObject = (JSONObject) sectionData.get(i);

                        String section_id = sectionObject.getString("sectionID");
                        String section_name = sectionObject.getString("title");
                        String section_no = sectionObject.getString("section_no");

                        SQLiteDatabase database = db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("section_id", section_id);
                        values.put("section_name", section_name);
                        values.put("section_no", section_no);
                        // Sections are linked to the id passed in, not to any course field in the
                        // section object.
                        values.put("course_id", id);
                        values.put("section_is_changes", "false");
                        try {
                            database.insert("table_section", null, values);
                        }
                        catch (Exception e)
                        {

                        }
                        database.close();
                    }
                } catch (Exception e) {
                    Log.e("error in 2", e.toString());
                }
                //VIDEODATA
                JSONObject videoObject;
                // Each video row gets a null local path, the course's server id and "false" as its
                // change flag. markVideoUploaded is then called with the same video id. A missing
                // key ends the loop through the catch.
                try {
                    for (int i = 0; i < videoData.length(); i++) {
                        videoObject = (JSONObject) videoData.get(i);

                        CourseVideoModel video = new CourseVideoModel(videoObject.getString("str_video_id"),null,videoObject.getString("video_size_sd"),
                                videoObject.getString("title"),videoObject.getString("video_length"),
                                videoObject.getString("video_size"),videoObject.getString("video_enc_key"),
                                videoObject.getString("video_no"),videoObject.getString("sectionID"),
                                id,"false",videoObject.getString("is_free"));
                        db.insertCourseVideo(video, "true");
                        db.markVideoUploaded(videoObject.getString("str_video_id"));
                    }
                } catch (Exception e) {
                    Log.e("error in 3", e.toString());
                }
            }
        }
        catch (
                JSONException e) {
            Log.e("JsonExeptionCourseData", "corseData:" + e.toString());

        }
    }
    /**
     * Unlike handleCourseDataResponse, this deletes and resets nothing. Every course, section and
     * video in the response is inserted under the course id carried in its own object, and
     * markVideoUploaded is not called.
     */
    public void handleAllCourseDataResponse( String response) {
        Log.e("response_course_data", "data:" + response);
        AppDatabase db;
        JSONObject resp = null;
        try {
            resp = new JSONObject(response);
            if(resp.getBoolean("error")== false)
            {
                db = new AppDatabase(getApplicationContext());

                JSONObject jsonObject;
                JSONArray courseData = new JSONArray(resp.getString("course_data"));
                JSONArray sectionData = new JSONArray(resp.getString("section_data"));
                JSONArray videoData = new JSONArray(resp.getString("videos_data"));

                // Course inserts have no try of their own, so a missing key in any course ends the
                // method through the outer JSONException catch before sections and videos are
                // read.
                for (int i = 0; i < courseData.length(); i++) {
                    jsonObject = (JSONObject) courseData.get(i);
                    CourseData course = new CourseData(jsonObject.getString("str_course_id"),jsonObject.getString("title"),jsonObject.getString("description"),
                            jsonObject.getString("learn"),jsonObject.getString("require"),jsonObject.getString("tags"),
                            jsonObject.getString("pricing"),jsonObject.getString("thumbnail"),jsonObject.getString("level"),
                            jsonObject.getString("is_downloadable"),jsonObject.getString("is_streaming_allowed"),
                            jsonObject.getString("is_emulators_allowed"),jsonObject.getString("is_rooted_allowed")
                            ,jsonObject.getString("is_screen_cast_allowed"),"false","false",
                            jsonObject.getString("update_version"));
                    db.insertCourse(course);
                }

                JSONObject sectionObject;
                try {
                    for (int i = 0; i < sectionData.length(); i++) {
                        sectionObject = (JSONObject) sectionData.get(i);

                        String section_id = sectionObject.getString("sectionID");
                        String section_name = sectionObject.getString("title");
                        String section_no = sectionObject.getString("section_no");
                        // Each section carries its own courseId, since one response can mix
                        // several courses.
                        String course_id = sectionObject.getString("courseId");

                        SQLiteDatabase database = db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("section_id", section_id);
                        values.put("section_name", section_name);
                        values.put("section_no", section_no);
                        values.put("course_id", course_id);
                        values.put("section_is_changes", "false");
                        try {
                            database.insert("table_section", null, values);
                        }
                        catch (Exception e)
                        {

                        }
                        database.close();
                    }
                } catch (Exception e) {
                    Log.e("error in 2", e.toString());
                }

                JSONObject videoObject;
                try {
                    for (int i = 0; i < videoData.length(); i++) {
                        videoObject = (JSONObject) videoData.get(i);

                        CourseVideoModel video = new CourseVideoModel(videoObject.getString("str_video_id"),null,videoObject.getString("video_size_sd"),
                                videoObject.getString("title"),videoObject.getString("video_length"),
                                videoObject.getString("video_size"),videoObject.getString("video_enc_key"),
                                videoObject.getString("video_no"),videoObject.getString("sectionID"),
                                videoObject.getString("courseId"),"false",videoObject.getString("is_free"));
                        db.insertCourseVideo(video, "true");
                    }
                } catch (Exception e) {
                    Log.e("error in 3", e.toString());
                }
            }
        }
        catch (
                JSONException e) {
            Log.e("JsonExeptionCourseData", "corseData:" + e.toString());

        }
    }

    public final void uploadCourseUpdate(JSONObject data, String course_id) {
        // The course is marked as uploading before the call. When startPendingUpload later leads
        // back to uploadCourseById, the equality test then sends videos instead of the course info
        // again.
        PreferencesManager sharedPreferences = new PreferencesManager(getApplicationContext());
        sharedPreferences.editor.putString("uploading", course_id);
        sharedPreferences.editor.commit();

        AppDatabase db = new AppDatabase(getApplicationContext());
        List<CourseData> coursesData = db.getCourseById(course_id);
        // get(0) throws when the course row is missing, before any request is made, while
        // "uploading" already holds the id.
        CourseData courseData = coursesData.get(0);
        ChannelService courseService = ApiClient.createService(getApplicationContext());

        // blockingGet waits for the update on the io thread. The only progress values come from
        // the cover image body, and onComplete follows the response. An exception from the call
        // goes to the error handler, which resets the flag.
        Flowable<Double> infoObservable = Flowable.create(emitter -> {
            uploadResponse = courseService.updateCourse(
                    createTextBody(course_id),

                    createTextBody(data.toString()),
                    createThumbnailPart(courseData.KEY_COURSE_COVER_IMAGE, emitter)
            ).blockingGet();
            emitter.onComplete();
        }, io.reactivex.BackpressureStrategy.LATEST);
        // Callbacks run on the main thread; completion moves on to the pending videos of this
        // course.
        infoObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((value) -> {},
                        (error) -> {
                            clearUploadingFlag(sharedPreferences,error);
                        },
                        () ->{

                            startPendingUpload(sharedPreferences,course_id);
                        });
    }

    public final void uploadCourseInfo(JSONObject data, String course_id) {
        // Creates the course on the server. "uploading" is set first, as in uploadCourseUpdate.
        PreferencesManager sharedPreferences = new PreferencesManager(getApplicationContext());
        sharedPreferences.editor.putString("uploading", course_id);
        sharedPreferences.editor.commit();

        AppDatabase db = new AppDatabase(getApplicationContext());
        List<CourseData> coursesData = db.getCourseById(course_id);
        CourseData courseData = coursesData.get(0);
        ChannelService courseService = ApiClient.createService(getApplicationContext());

        // This stream only builds the call: onComplete is emitted before the call is enqueued and
        // the subscriber ignores all events. The result of the request is handled by
        // CourseUploadCallback, which receives the preferences and the course id.
        Flowable<Double> infoObservable = Flowable.create(emitter -> {
            retrofit2.Call<ResponseBody> courseCall = courseService.createCourse(
                    createTextBody(data.toString()),
                    createThumbnailPart(courseData.KEY_COURSE_COVER_IMAGE, emitter)
            );
            emitter.onComplete();

            courseCall.enqueue(
                    new CourseUploadCallback(
                            uploadCourseToServer.this,
                            sharedPreferences,
                            course_id
                    )
            );
        }, io.reactivex.BackpressureStrategy.LATEST);
        infoObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((value) -> {},
                        (error) -> {
                        },
                        () ->{
                        });
    }

    /**
     * Wraps the file body so that each chunk written reports uploaded/total to the emitter; for
     * example, 2,500,000 of 10,000,000 bytes emits 0.25. The division is in double, so a zero
     * total gives NaN or infinity instead of throwing.
     */
    public final RequestBody createProgressBody(File file, String mimeType, FlowableEmitter<Double> emitter) {
        RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
        return new ProgressRequestBody(requestBody, new ProgressRequestBody.UploadProgressCallback() {
            @Override
            public void onProgress(long uploaded, long total) {
                emitter.onNext((double) uploaded * 1.0d / total);
            }
        });
    }

    /**
     * Uploads the first pending video of the course passed to execute. doInBackground only
     * prepares the upload and subscribes the RxJava stream, so it returns before the upload ends,
     * and onPostExecute learns only whether setup went through.
     */
    @SuppressLint("StaticFieldLeak")
    public class VideoUploadTask extends AsyncTask {
        /**
         * Stays null unless the secret, the frame and the subscription all complete without an
         * exception.
         */
        public Boolean success;
        public String course_id;
        public File inputFile;
        public CourseVideoModel videoData;
        /**
         * A random 32-character key made for each video and sent in the video_enc field.
         */
        public String secret;

        @Override
        @SuppressLint("SetTextI18n")
        public void onPreExecute() {
            Log.e("EncryptionDonepre", "success");
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                // The single argument to execute is the local course id.
                course_id = (String) objects[0];
                AppDatabase db = new AppDatabase(getApplicationContext());
                List<CourseVideoModel> videosData = db.getPendingVideosByCourse(course_id);
                // Takes the head of the pending list; an empty list throws here and ends the task
                // through the outer catch.
                videoData = videosData.get(0);
                // videoNo also serves as the notification id, so it must parse as an int;
                // otherwise NumberFormatException ends the task through the outer catch.
                showUploadNotification(Integer.parseInt(videoData.videoNo), videoData.title);
                final String inputFilepath = videoData.videoPath;

                inputFile = new File(inputFilepath);
                Log.e("inputFilepath", inputFile.getAbsolutePath());
                // Both folders under the app's external "Media" directory are created if they are
                // missing; a false result from mkdirs is only logged.
                File dir = new File(getExternalFilesDir("Media") + "/Uploads/CoursesCom/");
                if (!dir.exists()) {
                    boolean result = dir.mkdirs();
                    Log.e("makedir", String.valueOf(result));
                }
                File nutDir = new File(getExternalFilesDir("Media") + "/Uploads/CoursesNut/");
                if (!nutDir.exists()) {
                    boolean nutDirCreated = nutDir.mkdirs();
                    Log.e("makedir", String.valueOf(nutDirCreated));
                }
                try {
                    // Each of the 32 characters is drawn with SecureRandom from a 36-character
                    // alphabet of digits and lowercase letters.
                    final String AB = "0123456789qwertyuiopasdfghjklzxcvbnm";
                    SecureRandom rnd = new SecureRandom();
                    StringBuilder sb = new StringBuilder(32);
                    for (int i = 0; i < 32; i++)
                        sb.append(AB.charAt(rnd.nextInt(AB.length())));
                    secret = sb.toString();
                    // saveFrame must run before subscribeUpload, because uploadVideoParts sends
                    // the .jpg it writes as the thumbnail part.
                    saveFrame(inputFile);
                    subscribeUpload();
                    // success is set once the stream is subscribed, not when the upload ends.
                    success = true;
                } catch (Exception e) {

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FileUploadService", "Encrypt Error Exception " + e.toString());
            }
            return success;
        }

        public final void subscribeUpload() {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Looks up the value stored under the local course id key. That value is sent as
            // course_id and in the upload key, and "NULL" is sent when the key is absent.
            String course_id = prefs.getString(this.course_id, "NULL");
            ChannelService channelService = ApiClient.createService(getApplicationContext());
            // BackpressureStrategy.LATEST keeps only the newest progress value when the main
            // thread falls behind, which is enough for a progress bar.
            Flowable<Double> channelObservable = Flowable.create(emitter -> {
                uploadVideoParts(channelService, course_id, emitter);
            }, io.reactivex.BackpressureStrategy.LATEST);
            // Kept in the service field. Progress, error and completion are delivered on the main
            // thread.
            uploadSubscription = channelObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((value) -> {
                                onUploadProgress(value);
                            },
                            (error) -> onUploadError(error),
                            () -> onUploadSuccess());
        }

        /**
         * Fractions become whole percents by truncation; for example, 0.257 gives 25. The same
         * percent is broadcast as a string.
         */
        public void onUploadProgress(Double value) {
            if (notificationBuilder != null) {
                notificationBuilder.setContentTitle(videoData.title);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setContentText("Uploading video");
                notificationBuilder.setProgress(100, (int) (value * 100), false);
                notificationManager.notify(Integer.parseInt(videoData.videoNo), notificationBuilder.build());
            }
            broadcastResult(String.valueOf((int) (value * 100)));
        }

        /**
         * The notification stops being ongoing, and the failure text is broadcast with a "failed "
         * prefix. markVideoUploaded is not called, so no database change is made.
         */
        public void onUploadError(Throwable throwable) {
            if (notificationBuilder != null) {
                notificationBuilder.setContentTitle(videoData.title);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setContentText("Upload failed");
                notificationBuilder.setProgress(0, 0, false);
                // Removes the progress bar
                notificationManager.notify(Integer.parseInt(videoData.videoNo), notificationBuilder.build());
            }
            broadcastResult("failed " + throwable.toString());
        }

        /**
         * Records the video, then re-enters uploadCourseById for the same local course, which
         * starts the next VideoUploadTask or fetches the server copy. The notification is updated
         * only after that call returns, and none of this runs when notificationBuilder is null.
         */
        public void onUploadSuccess() {
            if (notificationBuilder != null) {
                AppDatabase db = new AppDatabase(getApplicationContext());
                db.markVideoUploaded(videoData.videoId);
                Log.e("suceesfulUpload", "videoUploadedsuccessfully" + videoData.title);
                resumeUpload(uploadCourseToServer.this, course_id);
                notificationBuilder.setContentTitle(videoData.title);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setContentText("Upload successful");
                notificationBuilder.setProgress(100, 100, false);
                // Removes the progress bar
                notificationManager.notify(Integer.parseInt(videoData.videoNo), notificationBuilder.build());

            }
            resetUploadState(uploadCourseToServer.this);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        /**
         * Runs on the io thread inside the Flowable. video_id carries the video number and
         * video_no is always "0". The upload key joins the server course id and the local video
         * id; for example, "42" and "v7" give "42_v7".
         */
        public void uploadVideoParts(ChannelService channelService, String cid, FlowableEmitter<Double> emitter) throws IOException {
                        RequestBody videoId = createTextPartFor(uploadCourseToServer.this, videoData.videoNo);
                        RequestBody title = createTextBody(videoData.title);
                        RequestBody uploadKey = createTextBody(cid + "_" + videoData.videoId);
                        RequestBody courseId = createTextBody(cid);

                        RequestBody section = createTextBody(videoData.sectionId);
            // The size is the byte length of the file on disk, which File.length reports as 0 when
            // the file does not exist.
            RequestBody videoSize = createTextBody(String.valueOf(inputFile.length()));
            RequestBody videoEnc = createTextBody(secret);
            RequestBody videoNo = createTextBody(String.valueOf(0));
            RequestBody isFre = createTextBody(videoData.isFree);


            // All file parts share one emitter, so each one reports its own fraction from 0 to 1,
            // and the percentage starts again for each part.
            MultipartBody.Part videoFile = createVideoPart(uploadCourseToServer.this, "video_file", inputFile.getAbsolutePath(), emitter);
            // A null path makes createVideoPart return null, so null is passed for the SD video.
            MultipartBody.Part videoFileSd = createVideoPart(uploadCourseToServer.this, "video_file_sd", null, emitter);

            // Subtitle file next to the video, sent only when it exists
            File subtitleFile = new File(inputFile.getAbsolutePath().replace(".mp4", ".srt"));
            // For /x/lec1.mp4, the subtitle file looked for is /x/lec1.srt; without it, null is
            // passed.
            MultipartBody.Part subtitle = subtitleFile.exists()
                    ? MultipartBody.Part.createFormData("video_sub", subtitleFile.getName(), createProgressBody(subtitleFile, FileUploadService.MediaType.FILE.mimeType, emitter))
                    : null;
            // This is the .jpg that saveFrame writes; if no file exists at that path, null is
            // passed.
            MultipartBody.Part thumbnail = createThumbnailPart(inputFile.getAbsolutePath().replace(".mp4", ".jpg"), emitter);
            retrofit2.Call<ResponseBody> videoCall = channelService.uploadVideo(
                    videoId,
                    title,
                    uploadKey,
                    courseId,
                    section,
                    videoSize,
                    videoEnc,
                    videoNo,
                    isFre,
                    videoFile,
                    videoFileSd,
                    subtitle,
                    thumbnail
            );
            // execute blocks this io thread until the response arrives. An IOException thrown here
            // is routed by Flowable.create to onUploadError.
            uploadResponse = videoCall.execute().body();
            emitter.onComplete();
            broadcastResult(uploadResponse.string());
        }

        /**
         * Writes one full-screen frame of the video as a JPEG next to it, at quality 100; for
         * example, /x/lec1.mp4 becomes /x/lec1.jpg.
         */
        public final void saveFrame(File inputFile) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(inputFile.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            // The output stream is opened before the null check, so the .jpg file is created even
            // when no frame was produced. In that case requireNonNull throws and the exception is
            // only printed.
            try (FileOutputStream out = new FileOutputStream(inputFile.getAbsolutePath().replace(".mp4", ".jpg"))) {
                Objects.requireNonNull(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Used both for the course cover and for each video's thumbnail, with the form field
     * "video_thumb" in both cases. Returns null when the path is null or no file exists there.
     */
    public final MultipartBody.Part createThumbnailPart(String coverImage, FlowableEmitter<Double> emitter) {
        if (coverImage != null && new File(coverImage).exists()) {
            File file = new File(coverImage);
            return MultipartBody.Part.createFormData("video_thumb", file.getName(), createProgressBody(file, FileUploadService.MediaType.IMAGE.mimeType, emitter));
        }
        return null;
    }

    /**
     * The value is sent unchanged as a text/plain form field.
     */
    public final RequestBody createTextBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }


    /**
     * Builds {"course": {...}, "sections": [...]} from the local rows. The cover image goes into
     * the JSON as Base64 and is also sent as a file part by uploadCourseInfo. Sections keep the
     * order that getSectionsByCourse returns.
     */
    public final JSONObject buildCourseInfoJson(String course_id) throws JSONException {
        AppDatabase db = new AppDatabase(getApplicationContext());
        List<CourseData> courseRows = db.getCourseById(course_id);
        CourseData course = courseRows.get(0);
        String encoded_thumb = encodeImageToBase64(course.KEY_COURSE_COVER_IMAGE);
        JSONObject courseObj = new JSONObject();
        courseObj.put("course_title", course.KEY_COURSE_TITLE);
        courseObj.put("course_des", course.KEY_COURSE_DES);
        courseObj.put("course_learn", course.KEY_COURSE_LEARN);
        courseObj.put("course_req", course.KEY_COURSE_REQ);
        courseObj.put("course_tags", course.KEY_COURSE_TAGS);
        courseObj.put("course_price", course.KEY_COURSE_PRICE);
        courseObj.put("course_cover_image", encoded_thumb);
        courseObj.put("course_level", course.KEY_COURSE_LEVEL);
        courseObj.put("course_is_download", course.KEY_COURSE_IS_DOWNLOAD);
        courseObj.put("course_is_stream", course.KEY_COURSE_IS_STREAM);
        courseObj.put("course_is_emulator", course.KEY_COURSE_IS_EMULATOR);
        courseObj.put("course_is_rooted", course.KEY_COURSE_IS_ROOTED);
        courseObj.put("course_is_casting", course.KEY_COURSE_IS_CASTING);

        List<Section> sectionlist = db.getSectionsByCourse(course_id);
        JSONArray sectionAr = new JSONArray();
        for (int i = 0; i < sectionlist.size(); i++) {
            JSONObject sectionObj = new JSONObject();
            sectionObj.put("section_id", sectionlist.get(i).sectionId);
            sectionObj.put("section_name", sectionlist.get(i).sectionName);
            sectionObj.put("section_no", sectionlist.get(i).sectionNo);
            sectionAr.put(sectionObj);
        }

        JSONObject dataObj = new JSONObject();
        dataObj.put("course", courseObj);
        dataObj.put("sections", sectionAr);

        return dataObj;
    }

    public final JSONObject buildCourseUpdatePayload(String course_id) throws JSONException {
        AppDatabase db = new AppDatabase(getApplicationContext());
        List<Section> sectionlist = new ArrayList<Section>();
        // Only sections flagged section_is_changes='true' go into the update, ordered by
        // section_no. The course id is bound as a query parameter.
        String sectionQuery = "SELECT  * FROM table_section WHERE " + "section_is_changes='true' AND course_id=? ORDER BY section_no ASC";
        SQLiteDatabase sectionDb = db.getReadableDatabase();
        Cursor cursor = sectionDb.rawQuery(sectionQuery, new String[]{String.valueOf(course_id)});

        if (cursor.moveToFirst()) {
            do {
                Section section = new Section(cursor.getString(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("section_name")),
                        cursor.getString(cursor.getColumnIndex("section_no")),
                        cursor.getString(cursor.getColumnIndex("course_id")));
                sectionlist.add(section);
            } while (cursor.moveToNext());
        }
        // Cursor and handle are closed before the video query opens a new readable handle.
        cursor.close();
        sectionDb.close();

        List<CourseVideoModel> videolist = new ArrayList<CourseVideoModel>();
        // Only videos flagged video_is_changes='true' are read; no file is uploaded on this path.
        String videoQuery = "SELECT  * FROM table_course_video WHERE " + "video_is_changes='true' AND course_id=?";
        SQLiteDatabase videoDb = db.getReadableDatabase();
        Cursor videoCursor = videoDb.rawQuery(videoQuery, new String[]{String.valueOf(course_id)});

        if (videoCursor.moveToFirst()) {
            do {
                CourseVideoModel video = new CourseVideoModel(
                        videoCursor.getString(videoCursor.getColumnIndex("video_id")),
                        videoCursor.getString(videoCursor.getColumnIndex("video_path")),
                        videoCursor.getString(videoCursor.getColumnIndex("video_thumb_path")),
                        videoCursor.getString(videoCursor.getColumnIndex("video_title")),
                        videoCursor.getString(videoCursor.getColumnIndex("video_length")),
                        videoCursor.getString(videoCursor.getColumnIndex("video_size")),
                        videoCursor.getString(videoCursor.getColumnIndex("key_encryption")),
                        videoCursor.getString(videoCursor.getColumnIndex("video_no")),
                        videoCursor.getString(videoCursor.getColumnIndex("section_id")),
                        videoCursor.getString(videoCursor.getColumnIndex("course_id")),
                        (videoCursor.getString(videoCursor.getColumnIndex("is_free")))
                );
                videolist.add(video);
            } while (videoCursor.moveToNext());
        }
        videoCursor.close();
        videoDb.close();


        JSONObject courseObj = new JSONObject();
        try {
            // When getChangedCourses returns an empty list, get(0) throws, the catch prints it,
            // and "course" is sent as an empty object.
            List<CourseData> courseRows = db.getChangedCourses(course_id);
            CourseData course = courseRows.get(0);
            String encoded_thumb = encodeImageToBase64(course.KEY_COURSE_COVER_IMAGE);
            courseObj.put("course_title", course.KEY_COURSE_TITLE);
            courseObj.put("course_des", course.KEY_COURSE_DES);
            courseObj.put("course_learn", course.KEY_COURSE_LEARN);
            courseObj.put("course_req", course.KEY_COURSE_REQ);
            courseObj.put("course_tags", course.KEY_COURSE_TAGS);
            courseObj.put("course_price", course.KEY_COURSE_PRICE);
            courseObj.put("course_cover_image", encoded_thumb);
            courseObj.put("course_level", course.KEY_COURSE_LEVEL);
            courseObj.put("course_is_download", course.KEY_COURSE_IS_DOWNLOAD);
            courseObj.put("course_is_stream", course.KEY_COURSE_IS_STREAM);
            courseObj.put("course_is_emulator", course.KEY_COURSE_IS_EMULATOR);
            courseObj.put("course_is_rooted", course.KEY_COURSE_IS_ROOTED);
            courseObj.put("course_is_casting", course.KEY_COURSE_IS_CASTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray sectionData = new JSONArray();
        for (int i = 0; i < sectionlist.size(); i++) {
            JSONObject sectionObj = new JSONObject();
            try {
                sectionObj.put("section_id", sectionlist.get(i).sectionId);

                sectionObj.put("section_name", sectionlist.get(i).sectionName);

                sectionObj.put("section_no", sectionlist.get(i).sectionNo);
                sectionData.put(sectionObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only title, id, number and the free flag are sent for each changed video.
        JSONArray videoData = new JSONArray();
        for (int i = 0; i < videolist.size(); i++) {
            JSONObject videoObj = new JSONObject();
            try {
                videoObj.put("title", videolist.get(i).title);
                videoObj.put("video_id", videolist.get(i).videoId);
                videoObj.put("video_no", videolist.get(i).videoNo);
                videoObj.put("is_free", videolist.get(i).isFree);
                videoData.put(videoObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Result shape: {"course":{...},"sections":[...],"video":[...]}.
        JSONObject dataObj = new JSONObject();
        dataObj.put("course", courseObj);
        dataObj.put("sections", sectionData);
        dataObj.put("video", videoData);
        return dataObj;
    }


    /**
     * Re-encodes the image at the path as a quality-100 JPEG and returns it as Base64 with line
     * breaks (Base64.DEFAULT). When the file cannot be decoded, decodeFile returns null, compress
     * throws, and the initial "jjj" is returned.
     */
    public String encodeImageToBase64(String path) {
        String encodeString = "jjj";
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageInByteArray = baos.toByteArray();
            encodeString = Base64.encodeToString(imageInByteArray, Base64.DEFAULT);

        } catch (Exception e) {

        }
        return encodeString;
    }


    public void showUploadNotification(int id, String title) {
        // Builds the progress notification on channel "102", which onHandleIntent creates. Builder
        // and manager are stored in fields so the upload callbacks can update the same
        // notification under the same id.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"102");
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(title+" is uploading");
        builder.setProgress(100, 0, false);
        builder.setOngoing(true);

        // Priority only takes effect below Android O; from O on, the channel's importance applies.
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder = builder;
        // Displays the progress bar for the first time.
        notificationManager.notify(id, builder.build());
    }

    public void broadcastResult(String result) {
        // Sends progress percents, failure text or the server response to receivers in this app,
        // under the action "my.own.broadcast" with the extra "result".
        Intent intent = new Intent("my.own.broadcast");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
