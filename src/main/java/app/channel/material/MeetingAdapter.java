/*
 * Lists a course's live sessions in a RecyclerView and starts, joins or deletes them through
 * backend POST requests; the host role (canStart) starts and deletes, other viewers join. Start
 * and join replies carry a refreshed session list, nested meeting data and an encrypted SDK token,
 * decrypted on the device. The Zoom SDK is then either initialized with a callback that finishes
 * the start or join, or called directly. An overlay loader from the host activity is shown before
 * each request and hidden when its reply or error arrives.
 */
package app.channel.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.wang.avi.AVLoadingIndicatorView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.course.model.CourseDetail;
import app.course.model.LiveSession;
import app.course.ui.MeetingDetailsDialog;
import app.session.SessionHelper;
import app.core.AppDatabase;
import app.core.CryptoHelper;
import app.core.ZoomHelper;
import app.zoom.ZoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder> {

    /**
     * Overlay view from the host activity's layout, not the row; showLoader and hideLoader toggle
     * it with the spinner.
     */
    public final View dialogView;
    public final AVLoadingIndicatorView loader;
    @NonNull
    public ArrayList<LiveSession> meetings;
    public final CourseDetail course;
    public final Context context;
    /**
     * Unboxed on every bind, so it must be non-null; true means the host role.
     */
    public final Boolean canStart;
    /**
     * Decrypted once in the constructor and stays null if that decryption throws; every token key
     * starts with it.
     */
    public String secretKey;
    public final CryptoHelper crypto;

    public MeetingAdapter(@NonNull CourseDetail course, Context context, Boolean canStart) {
        this.course = course;
        this.meetings = course.liveSessions;
        if (this.meetings == null) {
            this.meetings = new ArrayList<>();
        }
        this.context = context;
        this.canStart = canStart;


        // The context must be an Activity whose layout already holds R.id.avi and
        // R.id.dialog_view; these views are looked up once here, not per row.
        Activity activity = (Activity) context;
        loader = activity.findViewById(R.id.avi);
        dialogView = activity.findViewById(R.id.dialog_view);

        AppDatabase db = new AppDatabase(context);

        // The stored license is decrypted with the stored image_key to obtain secretKey.
        HashMap<String, String> data = db.getImageData();
        final String license = data.get("license");
        final String server = data.get("image_key");

        crypto = CryptoHelper.getInstance();
        try {
            secretKey = crypto.decrypt(license, server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty incoming list leaves the current rows in place, though notifyDataSetChanged still
     * runs; course.liveSessions must be non-null here, which parseMeetings' results always
     * satisfy.
     */
    public void refreshCourse(@NonNull CourseDetail course) {
        if (!course.liveSessions.isEmpty()) {
            this.meetings = course.liveSessions;
        }
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MeetingViewHolder holder, int position) {
        // - get element from your dataSet at this position
        // - replace the contents of the view with that element
        final LiveSession meeting = meetings.get(position);
        holder.titleText.setText(meeting.id);
        holder.statusText.setText(meeting.getStatusLabel());
        holder.batchText.setText(meeting.batch);
        holder.descriptionText.setText(meeting.title);
        holder.startDateText.setText(meeting.formatDate(meeting.startDate));
        // Integer division drops partial minutes: 5400 seconds shows "Duration: 90min" and 89
        // seconds shows 1min.
        holder.durationText.setText("Duration: " + meeting.durationSeconds / 60 + "min");
        // The row leaves the shared list and the screen before the server is asked, and the
        // server's reply later replaces the list again; position is the value captured when this
        // row was bound.
        holder.deleteButton.setOnClickListener(view -> {
            meetings.remove(position);
            notifyDataSetChanged();
            deleteMeeting(meeting);
        });

        // Only the non-host case changes the label and hides delete; the host keeps the layout's
        // own text and visibility.
        if (!canStart) {
            holder.joinButton.setText("Join Class");
        }

        if (!canStart) {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Only a live session can be started or joined. Otherwise a "Completed" status label gets the
        // ended message, and anything else gets a timing message matching the role.
        holder.joinButton.setOnClickListener(view -> {
            if (meeting.isLive()) {
                if (canStart) {
                    startMeeting(meeting, holder.joinButton);
                } else {
                    joinMeeting(meeting, holder.joinButton);
                }
            } else if (meeting.getStatusLabel().equals("Completed")) {
                showToast("Class is already ended!", FancyToast.INFO);
            } else if (canStart) {
                showToast("Please start class at Scheduled Time!", FancyToast.ERROR);
            } else {
                showToast("Please Join the class at Scheduled Time!", FancyToast.ERROR);
            }
        });

        // Tapping anywhere else on the row opens the session's detail dialog.
        holder.itemView.setOnClickListener(view -> MeetingDetailsDialog.create(meeting, context));
    }

    private void showToast(String msg, int type) {
        FancyToast.makeText(context, msg, FancyToast.LENGTH_LONG, type, false).show();
    }

    @Override
    public int getItemCount() {
        return meetings.size();
    }

    @NonNull
    @Override
    public MeetingAdapter.MeetingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_meeting_item, viewGroup, false);
        return new MeetingViewHolder(view);
    }

    /**
     * Shows the overlay and spinner; called before each request and paired with hideLoader in
     * every reply and error handler.
     */
    public void showLoader() {
        dialogView.setVisibility(View.VISIBLE);
        loader.show();
    }

    public void hideLoader() {
        // INVISIBLE keeps the overlay's layout space while hiding it.
        dialogView.setVisibility(View.INVISIBLE);
        loader.hide();
    }


    public static class MeetingViewHolder extends RecyclerView.ViewHolder {

        public final TextView descriptionText;
        public final TextView startDateText;
        public final TextView durationText;
        public final Button joinButton;
        public final View rootView;
        public final Button deleteButton;
        public final TextView titleText;
        public final TextView statusText;
        public final TextView batchText;

        public MeetingViewHolder(@NonNull View view) {
            super(view);
            rootView = view;
            joinButton = view.findViewById(R.id.button_new_class);
            titleText = rootView.findViewById(R.id.textView_meeting_name);
            statusText = rootView.findViewById(R.id.textView_status);
            batchText = rootView.findViewById(R.id.textview_batch_title);
            descriptionText = rootView.findViewById(R.id.textview_description);
            startDateText = rootView.findViewById(R.id.textview_subscribed_on);
            durationText = rootView.findViewById(R.id.textview_subscribed_on2);
            deleteButton = rootView.findViewById(R.id.deleteBtn);
        }
    }


    /**
     * The button stays unclickable until handleStartResponse or the error handler frees it, so a
     * second tap cannot send a second start request.
     */
    public final void startMeeting(@NonNull final LiveSession meeting, final Button joinButton) {
        showLoader();
        joinButton.setClickable(false);

        String postUrl = "https://backend.example/meeting/start_meeting/";

        // on below line we are calling a string
        // request method to post the data to our API
        // in this we are calling a post method.
        StringRequest request = new StringRequest(Request.Method.POST, postUrl, response -> {
            handleStartResponse(joinButton, response);

        }, error -> {
            // method to handle errors.
            hideLoader();
            joinButton.setClickable(true);

        }) {
            @Override
            public Map<String, String> getParams() {
                // below line we are creating a map for storing our values in key and value pair
                Map<String, String> params = new HashMap<>();

                // on below line we are passing our key and value pair to our parameters.
                params.put("meeting_id", meeting.description);
                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params.toString());
                // at last we are returning our params.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Headers are built inline here and in deleteMeeting: the session token plus a JWT
                // from SessionHelper carried in User-agent. joinMeeting uses
                // SessionHelper.getAuthHeaders instead.
                params.put("Authorization", "Token " + SessionHelper.authState.token);
                params.put("User-agent", SessionHelper.createJwt(MeetingAdapter.this.context));
                return params;
            }
        };

        // Volley.newRequestQueue builds and starts a fresh queue on every call, whereas
        // joinMeeting uses the shared InANutshell queue.
        Volley.newRequestQueue(Objects.requireNonNull(context)).add(request);
    }

    /**
     * Unlike start and join, no button is locked here; the row was already removed by the click
     * handler.
     */
    public final void deleteMeeting(@NonNull final LiveSession meeting) {
        showLoader();

        String postUrl = "https://backend.example/meeting/delete_meeting/";

        // on below line we are calling a string
        // request method to post the data to our API
        // in this we are calling a post method.
        StringRequest request = new StringRequest(Request.Method.POST, postUrl, response -> {
            hideLoader();
            Log.e("message response delete", response.toString());

            try {
                JSONObject respObj = new JSONObject(response);
                // error is read as a boolean here, while handleStartResponse compares its string
                // form to "false"; both accept a JSON false. A reply without error, or with
                // invalid JSON, is only logged and shows no toast.
                if (!respObj.getBoolean("error")) {
                    JSONArray course_meeting = respObj.getJSONArray("course_meeting");
                    // The parsed list replaces course.liveSessions and, when non-empty, the
                    // adapter's rows.
                    course.liveSessions = parseMeetings(course_meeting);
                    this.refreshCourse(course);
                    FancyToast.makeText(context, "Class Deleted Successfully!", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                } else {
                    FancyToast.makeText(context, "Something went wrong", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
            }

            hideLoader();


        }, error -> {
            // method to handle errors.
            hideLoader();

        }) {
            @Override
            public Map<String, String> getParams() {
                // below line we are creating a map for storing our values in key and value pair
                Map<String, String> params = new HashMap<>();

                // on below line we are passing our key and value pair to our parameters.
                params.put("meeting_id", meeting.description);
                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params.toString());
                // at last we are returning our params.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Token " + SessionHelper.authState.token);
                params.put("User-agent", SessionHelper.createJwt(MeetingAdapter.this.context));
                return params;
            }
        };

        Volley.newRequestQueue(Objects.requireNonNull(context)).add(request);
    }

    /**
     * Entries need title, description, schedule_on, id, meeting_start_time, status, batch_id,
     * batch_title and a numeric duration. A JSONException stops the loop and returns what was
     * parsed so far: with three entries where the second lacks batch_id, only the first comes
     * back. The result is never null.
     */
    public final ArrayList<LiveSession> parseMeetings(JSONArray course_meeting) {
        ArrayList<LiveSession> liveSessions = new ArrayList<>();
        try {

            for (int i = 0; i < course_meeting.length(); i++) {
                JSONObject session = course_meeting.getJSONObject(i);
                LiveSession liveSession = new LiveSession(session.getString("title"), session.getString("description"), session.getString("schedule_on"), session.getString("id"), session.getString("meeting_start_time"), session.getString("status"), session.getString("batch_id"), session.getString("batch_title"), session.getLong("duration"));
                liveSessions.add(liveSession);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return liveSessions;
    }

    /**
     * Same lock-then-free pattern as startMeeting, but sent on the app-wide InANutshell queue.
     */
    public final void joinMeeting(@NonNull final LiveSession meeting, final Button joinButton) {
        showLoader();
        joinButton.setClickable(false);

        String postUrl = "https://backend.example/meeting/join_meeting/";

        // on below line we are calling a string
        // request method to post the data to our API
        // in this we are calling a post method.
        StringRequest request = new StringRequest(Request.Method.POST, postUrl, response -> {
            handleJoinResponse(joinButton, response);

        }, error -> {
            // method to handle errors.
            hideLoader();
            joinButton.setClickable(true);

        }) {
            @Override
            public Map<String, String> getParams() {
                // below line we are creating a map for storing our values in key and value pair
                Map<String, String> params = new HashMap<>();

                // on below line we are passing our key and value pair to our parameters.
                params.put("meeting_id", meeting.description);
                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params.toString());
                // at last we are returning our params.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(MeetingAdapter.this.context);
            }
        };

        InANutshell.getInstance().addToRequestQueue(request);
    }


    /**
     * Three stages fail independently: invalid JSON is only logged; a missing or bad
     * course_meeting is logged and the token stage still runs; a token or meeting-data failure is
     * logged. The loader and button are released at the end in every case, even while Zoom
     * initialization is still pending.
     */
    public void handleJoinResponse(Button joinButton, String response) {
        JSONObject respObj;
        try {
            respObj = new JSONObject(response);
            try {
                JSONArray course_meeting = respObj.getJSONArray("course_meeting");
                course.liveSessions = parseMeetings(course_meeting);
                this.refreshCourse(course);
            } catch (Exception e) {
                Log.e("meeting", e.toString());
            }

            try {
                // meeting_data is a JSON string nested in the reply and parsed again below for the
                // meeting id and password.
                String meetingData = respObj.getString("meeting_data");
                String jwTtoken = respObj.getString("sdk_token");

                String os_server = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


                // The sdk_token key is the license secret joined with this device's ANDROID_ID.
                // The result is stored in SessionHelper.zoomSdkToken before the Zoom calls below.
                String decJwt = crypto.decrypt(jwTtoken, secretKey + os_server);

                SessionHelper.zoomSdkToken = decJwt;

                JSONObject dataObj = new JSONObject(meetingData);
                String meetingNo = dataObj.getString("id");
                String password = dataObj.getString("encrypted_password");
                // If the SDK is not yet initialized, joining waits for JoinZoomCallback's success;
                // otherwise the meeting is joined at once and its result code logged.
                if (!ZoomSDK.getInstance().isInitialized()) {
                    ZoomManager.getInstance().initialize(context, new JoinZoomCallback(this, joinButton, meetingNo, password));
                } else {
                    // On this path the loader and button are freed before the join, and again at
                    // the end of the method.
                    hideLoader();
                    joinButton.setClickable(true);
                    final int result = ZoomHelper.getInstance().joinMeeting(context, meetingNo, password);
                    Log.e("MeetingRET", "" + result);

                }
            } catch (Exception e) {
                Log.e("ZAKtoken", e.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
        }

        hideLoader();
        joinButton.setClickable(true);


    }

    /**
     * Differs from handleJoinResponse in checking error first: only the string "false" proceeds,
     * and any other present value shows the failure toast and skips the list and Zoom stages.
     */
    public void handleStartResponse(Button joinButton, String response) {
        JSONObject respObj;
        try {
            respObj = new JSONObject(response);
            if (!respObj.getString("error").equals("false")) {
                FancyToast.makeText(context, "Something went wrong", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();

            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

                try {
                    JSONArray course_meeting = respObj.getJSONArray("course_meeting");
                    course.liveSessions = parseMeetings(course_meeting);
                    this.refreshCourse(course);
                } catch (Exception e) {
                    Log.e("meeting", e.toString());
                }
                try {
                    String zak_token = respObj.getString("meeting_token");
                    // meeting_token is itself a JSON string; its token field is the value passed
                    // to the start call as ZAKToken.
                    String ZAKToken = new JSONObject(zak_token).getString("token");


                    String server = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String decJwt = crypto.decrypt(respObj.getString("sdk_token"), secretKey + server);

                    SessionHelper.zoomSdkToken = decJwt;

                    String meetingData = respObj.getString("meeting_data");

                    JSONObject dataObj = new JSONObject(meetingData);
                    String meetingNo = dataObj.getString("id");

                    // host_email is used only on the already-initialized path; StartZoomCallback
                    // receives just the meeting id and token.
                    String host_email = dataObj.getString("host_email");
                    if (!ZoomSDK.getInstance().isInitialized()) {
                        ZoomManager.getInstance().initialize(context, new StartZoomCallback(this, joinButton, meetingNo, ZAKToken));
                    } else {
                        hideLoader();
                        joinButton.setClickable(true);
                        final int result = ZoomHelper.getInstance().startMeeting(context, meetingNo, host_email, ZAKToken);
                        Log.e("MeetingRET", "" + result);

                    }
                } catch (Exception e) {
                    Log.e("ZAKtoken", e.toString());
                }
                // Shown whenever error is "false", whether or not the list or Zoom stages
                // succeeded.
                FancyToast.makeText(context, "Class started Successfully!", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
        }

        // Runs on every path, including after a parse failure or while SDK initialization is
        // pending.
        hideLoader();
        joinButton.setClickable(true);
    }
}
