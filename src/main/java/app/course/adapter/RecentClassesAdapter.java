/*
 * Lists recent and upcoming classes as cards and turns the server's responses into Zoom meetings.
 * Binding picks one of two cases per item. A subscriber sees the scheduled time and a start or
 * join action. Anyone else sees a watch-lecture action with a different click listener. The
 * constructor decrypts a stored license into secretKey. The join and start response handlers use
 * secretKey plus the device's ANDROID_ID to decrypt the SDK token. They then place it in
 * SessionHelper.zoomSdkToken before joining, starting or first initializing the SDK. The loading
 * views taken from the hosting activity are hidden once each response or failure is handled.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.core.AppDatabase;
import app.core.CryptoHelper;
import app.core.ZoomHelper;
import app.course.model.MeetingData;
import app.session.SessionHelper;
import app.zoom.ZoomManager;

import com.android.volley.VolleyError;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;

public class RecentClassesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "activity".getClass().getName();
    public final ArrayList<MeetingData> classes;
    public final Context context;
    /**
     * The loading indicator and dialog overlay belong to the hosting activity's layout, not to the
     * list. hideProgress hides both.
     */
    public final AVLoadingIndicatorView loadingView;
    public final View dialogView;
    /**
     * Stays null if the decryption in the constructor throws.
     */
    public String secretKey = null;
    public final CryptoHelper cipher;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_classes_card, parent, false);
        return new RecentClassHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecentClassHolder itemHolder = (RecentClassHolder) holder;

        final MeetingData classItem = classes.get(position);

        itemHolder.titleText.setText(classItem.title);

        itemHolder.nameText.setText(classItem.courseTitle);
        Picasso.get().load(classItem.courseImage).into(itemHolder.thumbnail, null);

        // Both branches set the time text, the status text and the click listener. This way a
        // recycled holder never keeps values from the item it showed before.
        if(classItem.isSubscriber) {
            // Reformat the scheduled time for display; an unparsable time shows as empty
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            String formattedTime;
            try {
                Date date = inputFormat.parse(classItem.startTime);
                // "hh" with "aa" gives a 12-hour clock, so an input time of 14:30 is shown as
                // 02:30 PM.
                formattedTime = new SimpleDateFormat("yyyy-MM-dd hh:mm aa").format(Objects.requireNonNull(date));
            } catch (ParseException e) {
                e.printStackTrace();
                formattedTime = "";
            }
            itemHolder.timeText.setText(formattedTime);
            if (classItem.isHost) {
                itemHolder.statusText.setText("Start Class");
            } else {
                itemHolder.statusText.setText("Join Class");
            }
            itemHolder.itemView.setOnClickListener(new MeetingButtonListener(this, classItem));
        }
        else{
            itemHolder.statusText.setText("Watch lecture");
            itemHolder.timeText.setText(" ");
            itemHolder.itemView.setOnClickListener(new CourseVideoClickListener(this, classItem));
        }
    }

    // How many class cards are there to display?
    @Override
    public int getItemCount() {
        return classes.size();
    }

    public class RecentClassHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView thumbnail;

        public TextView nameText;
        public TextView timeText;
        public TextView statusText;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public RecentClassHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.text_class_title);
            thumbnail = itemView.findViewById(R.id.image_view_course_thumbnail);

            nameText = itemView.findViewById(R.id.text_view_new_courses_name);
            timeText = itemView.findViewById(R.id.text_view_time);

            statusText = itemView.findViewById(R.id.text_view_status);

        }

    }

    public RecentClassesAdapter(final ArrayList<MeetingData> classData, final Context context) {
        classes = classData;
        this.context = context;

        // The context must be an Activity, or these casts throw ClassCastException. If either id
        // is missing from the activity's layout, the field is null and hideProgress throws.
        loadingView = ((Activity) context).findViewById(R.id.avi);
        dialogView = ((Activity) context).findViewById(R.id.dialog_view);

        AppDatabase appDb = new AppDatabase(context);
        // The stored license is decrypted with the stored image key. The result becomes secretKey,
        // which later joins ANDROID_ID to form the key for each response's SDK token.
        HashMap<String, String> dataList = appDb.getImageData();

        String dec_license = dataList.get("license");
        String dec_key = dataList.get("image_key");
        cipher = CryptoHelper.getInstance();
        try {
            secretKey = cipher.decrypt(dec_license, dec_key);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Zoom Integration
    // --------------------------------------------------------------------------------------------

    public void onJoinResponse(String response) {
        Log.e("joinres",response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only an unparsable response is reported as a request error
            try {
                String stringMeeting = jsonObject.getString("meeting_data");
                String stringToken = jsonObject.getString("sdk_token");
                // The token is decrypted with secretKey followed by the device's ANDROID_ID. It is
                // stored in SessionHelper.zoomSdkToken before the join or SDK initialization
                // below.
                String jwTtoken = cipher.decrypt(stringToken, secretKey + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                SessionHelper.zoomSdkToken = jwTtoken;

                JSONObject jsonMeeting = new JSONObject(stringMeeting);
                String meetingNo = jsonMeeting.getString("id");
                String meetingPass = jsonMeeting.getString("encrypted_password");

                // When the SDK is already initialized, the meeting is joined at once with the
                // meeting id and encrypted password. Otherwise initialization starts with a
                // ZoomJoinInitListener that carries those two values.
                if (ZoomSDK.getInstance().isInitialized()) {
                    hideProgress();
                    int ret = ZoomHelper.getInstance().joinMeeting(context, meetingNo, meetingPass);
                    Log.e("MeetingRET", ret + "");
                } else {
                    ZoomManager.getInstance().initialize(context, new ZoomJoinInitListener(this, meetingNo, meetingPass));
                }
            }catch (Exception e){
                Log.e("ZAKtoken",e.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "stringRequestCourseData Error " + e.getLocalizedMessage());
        }
        // This runs on every path, including while SDK initialization is still pending, so the
        // loading views are hidden before any meeting opens in that case.
        hideProgress();
    }

    public void onStartResponse(String response) {
        Log.e("startres",response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The Android JSONObject.getString coerces non-string values, so both a JSON boolean
            // false and the string "false" count as success here.
            String succRes = jsonObject.getString("error");
            if (succRes.equals("false")) {
                Activity activity = (Activity) context;
                // Clearing FLAG_SECURE on the hosting activity's window stops the system from
                // blocking screenshots and non-secure displays of it while the class is started.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                try {
                    String stringZak = jsonObject.getString("meeting_token");
                    // meeting_token holds a JSON object encoded as a string. Its "token" field is
                    // passed to startMeeting as the host's ZAK.
                    String zakToken = new JSONObject(stringZak).getString("token");

                    String stringToken = jsonObject.getString("sdk_token");
                    String jwTtoken = cipher.decrypt(stringToken, secretKey + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    SessionHelper.zoomSdkToken = jwTtoken;

                    String stringMeeting = jsonObject.getString("meeting_data");
                    JSONObject jsonMeeting = new JSONObject(stringMeeting);
                    String meetingNo = jsonMeeting.getString("id");
                    // The host's email from the meeting data is passed as the user id when
                    // starting.
                    String userId = jsonMeeting.getString("host_email");
                    if (ZoomSDK.getInstance().isInitialized()) {
                        hideProgress();
                        int ret = ZoomHelper.getInstance().startMeeting(context, meetingNo, userId, zakToken);
                        Log.e("MeetingRET", ret + "");
                    } else {
                        // The initialization listener receives only the meeting number and ZAK,
                        // not the host email.
                        ZoomManager.getInstance().initialize(context, new ZoomHostInitListener(this, meetingNo, zakToken));
                    }
                }catch (Exception e){
                    Log.e("ZAKtoken",e.toString());
                }
                FancyToast.makeText(context, "Class started Successfully!", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            } else {
                FancyToast.makeText(context, "Something went wrong", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "stringRequestCourseData Error " + e.getLocalizedMessage());
        }
        hideProgress();
    }
    /**
     * INVISIBLE keeps the overlay's layout space while hiding it.
     */
    public void hideProgress() {
        dialogView.setVisibility(View.INVISIBLE);
        loadingView.hide();
    }
    /**
     * The Volley error is not inspected. Like the auth failure below, it only hides the loading
     * views.
     */
    public void onZoomLoginFailed(VolleyError e) {
        hideProgress();
    }

    public void onZoomAuthFailed(VolleyError e) {
        hideProgress();
    }
}
