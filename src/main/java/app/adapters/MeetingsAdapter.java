/*
 * Shows a list of live class sessions in a RecyclerView and lets the user join or delete each one
 * over HTTP. Binding a row wires its join, delete and row taps. Joining posts the session's id;
 * handleJoinResponse then decrypts the returned SDK token with the license key read at
 * construction. It either joins at once or initializes the Zoom SDK and joins from
 * ZoomInitCallback. Both requests show the activity's shared loading overlay, which hideLoading
 * takes down, so the adapter must be built from an Activity whose layout holds those views.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppDatabase;
import app.core.CryptoHelper;
import app.core.ZoomHelper;
import app.course.model.LiveSession;
import app.course.ui.MeetingDetailsDialog;
import app.session.SessionHelper;
import app.zoom.ZoomManager;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.wang.avi.AVLoadingIndicatorView;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;

public class MeetingsAdapter extends RecyclerView.Adapter {
    /**
     * Never null after construction, because a null list passed in is replaced by an empty one.
     */
    public ArrayList<LiveSession> meetings;
    public final Context context;
    public final CryptoHelper cipher;
    /**
     * Decrypted once in the constructor and later used as part of the key for the SDK token. It
     * stays null if decryption fails.
     */
    public String licenseKey;
    public final AVLoadingIndicatorView loadingIndicator;
    public final View dialogView;

    /**
     * Each bind sets new listeners that capture this meeting and this position, replacing the
     * listeners from the holder's previous row.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeetingViewHolder viewHolder = (MeetingViewHolder) holder;
        LiveSession meeting = meetings.get(position);
        // The session id is shown in the name field, and the title in the description field.
        viewHolder.meetingNameText.setText(meeting.id);
        viewHolder.statusText.setText(meeting.getStatusLabel());
        viewHolder.batchTitleText.setText(meeting.batch);
        viewHolder.descriptionText.setText(meeting.title);
        viewHolder.subscribedOnText.setText(meeting.formatDate(meeting.startDate));
        // Integer division truncates: 5400 seconds shows "Duration: 90min", and 90 seconds shows
        // 1min.
        viewHolder.subscribedOn2Text.setText("Duration: " + (meeting.durationSeconds / 60)+"min");
        viewHolder.deleteButton.setOnClickListener(v -> {
            // Removes the item at the bind-time position and redraws before the server replies.
            // The row stays removed whatever the reply says.
            meetings.remove(position);
            notifyDataSetChanged();
            deleteMeeting(meeting);
        });
        viewHolder.joinButton.setText("Join Class");
        viewHolder.joinButton.setOnClickListener(v -> {
            // Only live meetings start a join. Otherwise the message depends on whether the status
            // label is "Completed".
            if (meeting.isLive()) {
                joinMeeting(meeting, viewHolder.joinButton);
            } else {
                switch (meeting.getStatusLabel()){
                    case "Completed":
                        FancyToast.makeText(context,"Class is already ended!",Toast.LENGTH_LONG,FancyToast.INFO,false).show();
                        break;
                    default:
                        FancyToast.makeText(context,"Please Join the class at Scheduled Time!",Toast.LENGTH_LONG,FancyToast.ERROR,false).show();
                }
            }


        });
        // Tapping elsewhere on the row opens the details dialog for this meeting.
        viewHolder.itemView.setOnClickListener(v -> MeetingDetailsDialog.create(meeting, context));
    }

    /**
     * Posts the delete for one meeting, with its description value sent as meeting_id, and shows
     * the overlay until a reply or error arrives. A reply with error false gives a success toast,
     * and any other parsed reply gives an error toast. An unparsable reply is only logged, and a
     * network error only hides the overlay.
     */
    public final void deleteMeeting(LiveSession meet) {
        dialogView.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        StringRequest stringRequestCourseData = new StringRequest(Request.Method.POST, "https://backend.example/meeting/delete_meeting/", response -> {
            hideLoading();
            Log.e("message response delete", response.toString());
            try {
                JSONObject json = new JSONObject(response);
                Toast toast;
                if (!json.getBoolean("error")) {
                    toast = FancyToast.makeText(context, "Class Deleted Successfully!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false);

                } else {
                    toast = FancyToast.makeText(context, "Something went wrong", Toast.LENGTH_LONG, FancyToast.ERROR, false);
                }
                toast.show();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
            }
            hideLoading();
        }, error -> {
            hideLoading();

        }) {
            // The headers read SessionHelper.authState when the request is sent, so a user must
            // be set by then.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Token " + SessionHelper.authState.token);
                params.put("User-agent", SessionHelper.createJwt(context));
                Log.d("FirebaseMessaging", "Headers " + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("meeting_id", meet.description);
                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params.toString());
                return params;
            }
        };
        // Sends through a new queue made from the context. requireNonNull throws at once if the
        // context is null.
        Volley.newRequestQueue(Objects.requireNonNull(context)).add(stringRequestCourseData);
    }

    /**
     * Casts ctx to Activity, so any other Context throws ClassCastException here. The overlay
     * views are looked up in that activity. The license is decrypted with image_key from the local
     * image data, and a decryption failure is logged and leaves licenseKey null.
     */
    public MeetingsAdapter(Context ctx, ArrayList<LiveSession> meetings) {
        this.meetings = meetings;
        if (meetings == null) {
            this.meetings = new ArrayList<>();
        }
        context = ctx;
        Activity activity = (Activity) ctx;
        loadingIndicator = activity.findViewById(R.id.avi);
        dialogView = activity.findViewById(R.id.dialog_view);
        AppDatabase db = new AppDatabase(ctx);
        HashMap<String, String> user = db.getImageData();
        String lice = user.get("license");
        String image_key = user.get("image_key");
        cipher = CryptoHelper.getInstance();
        try {
            licenseKey = cipher.decrypt(lice, image_key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("licencdecerror", "license decryption failed");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_meeting_item, parent, false);
        return new MeetingViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return meetings.size();
    }

    /**
     * Shared by both requests. INVISIBLE hides the overlay but keeps its space in the layout.
     */
    public void hideLoading() {
        dialogView.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();
    }

    /**
     * Disables the tapped button and shows the overlay until something comes back. A network error
     * restores both; a reply goes to handleJoinResponse, which restores them itself.
     */
    public final void joinMeeting(LiveSession selectedMeeting, Button bt) {
        dialogView.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        bt.setClickable(false);
        StringRequest stringRequestCourseData = new StringRequest(Request.Method.POST, "https://backend.example/meeting/join_meeting/", response -> handleJoinResponse(bt, response), error -> {
            hideLoading();
            bt.setClickable(true);

        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(context);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("meeting_id", selectedMeeting.description);
                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params.toString());
                return params;
            }
        };
        InANutshell.getInstance().addToRequestQueue(stringRequestCourseData);
    }

    /**
     * Expects meeting_data to be a JSON string holding id and encrypted_password. Expects
     * sdk_token to be encrypted with licenseKey followed by the device's ANDROID_ID.
     */
    public void handleJoinResponse(Button bt, String response) {
        Log.e("joinres", response);
        try {
            JSONObject json = new JSONObject(response);
            try {
                String meetingData = json.getString("meeting_data");
                String zakToken = json.getString("sdk_token");
                String jwtok = cipher.decrypt(zakToken, licenseKey + Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID));
                // The decrypted token is stored in SessionHelper.zoomSdkToken before any join
                // starts.
                SessionHelper.zoomSdkToken = jwtok;
                JSONObject object = new JSONObject(meetingData);
                String meetingId = object.getString("id");
                String password = object.getString("encrypted_password");
                // If the SDK is not ready, it is initialized first, and ZoomInitCallback joins
                // once initialization reports success.
                if (ZoomSDK.getInstance().isInitialized()) {
                    hideLoading();
                    bt.setClickable(true);
                    Log.e("MeetingRET", ""+ ZoomHelper.getInstance().joinMeeting(context, meetingId, password));
                } else {
                    ZoomManager.getInstance().initialize(context, new ZoomInitCallback(this, bt, meetingId, password));
                }

            } catch (Exception e) {
                // Any failure while reading fields, decrypting or joining is only logged; no
                // message is shown to the user.
                Log.e("ZAKtoken", e.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
        }
        // Runs after every reply, parsed or not, so the overlay hides and the button re-enables
        // even while SDK initialization is still pending.
        hideLoading();
        bt.setClickable(true);
    }

    /**
     * Looks up the row's views from the fragment_meeting_item layout once, when the holder is
     * created.
     */
    public static class MeetingViewHolder extends RecyclerView.ViewHolder {
        public final Button joinButton;
        public final TextView statusText;
        public final TextView meetingNameText;
        public final TextView batchTitleText;
        public final TextView descriptionText;
        public final TextView subscribedOnText;
        public final Button deleteButton;
        public final TextView subscribedOn2Text;
        public final View rootView;

        public MeetingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            joinButton = itemView.findViewById(R.id.button_new_class);
            statusText = itemView.findViewById(R.id.textView_status);
            meetingNameText = itemView.findViewById(R.id.textView_meeting_name);
            batchTitleText = itemView.findViewById(R.id.textview_batch_title);
            descriptionText = itemView.findViewById(R.id.textview_description);
            subscribedOnText = itemView.findViewById(R.id.textview_subscribed_on);
            subscribedOn2Text = itemView.findViewById(R.id.textview_subscribed_on2);
            deleteButton = itemView.findViewById(R.id.deleteBtn);
        }
    }
}
