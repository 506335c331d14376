/*
 * Shows a bottom sheet with a live session's details and its attendance. The constructor fills the
 * header views from the LiveSession, queues a MeetingHistoryRequest and shows the sheet right
 * away. When the server answers, the callback fills the attendance list. If the reply carries a
 * recording link, the callback also stores it in share_url and reveals the recordings button. The
 * request reads the meeting and context back from this object, so those fields are set before it
 * is queued. Request failures produce no feedback.
 */
package app.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import app.course.material.AttendanceAdapter;
import app.course.model.AttendanceRecord;
import app.course.model.LiveSession;
import app.dialog.bottom.BottomDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetailsDialog {
    public final LiveSession meeting;
    public final Context context;
    public final TextView batchTitleText;
    public final TextView meetingNameText;
    public final TextView descriptionText;
    public final TextView subscribedOnText;
    public final TextView durationText;
    public final TextView statusText;
    public final Button deleteButton;
    public final Button recordingsButton;
    public final RecyclerView attendanceList;
    public ArrayList<AttendanceRecord> attendance;
    /**
     * Set only from the server reply; stays null when no recording data came back.
     */
    public String share_url = null;

    @SuppressLint("SetTextI18n")
    public MeetingDetailsDialog(LiveSession meeting, Context context) {
        this.meeting = meeting;
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.meeting_contents, null);

        recordingsButton = view.findViewById(R.id.button_new_class);
        statusText = view.findViewById(R.id.textView_status);
        meetingNameText = view.findViewById(R.id.textView_meeting_name);
        batchTitleText = view.findViewById(R.id.textview_batch_title);
        descriptionText = view.findViewById(R.id.textview_description);
        subscribedOnText = view.findViewById(R.id.textview_subscribed_on);
        durationText = view.findViewById(R.id.textview_subscribed_on2);
        deleteButton = view.findViewById(R.id.deleteBtn);

        // Delete and recordings start hidden. Only a reply with a recording link makes the
        // recordings button visible.
        deleteButton.setVisibility(View.GONE);
        recordingsButton.setVisibility(View.GONE);


        recordingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no link, or when no activity can open it, the method falls through to the
                // no-recordings message. A successful start returns before that message.
                if (share_url != null)
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(share_url));
                    context.startActivity(i);
                    return;
                } catch (Exception ignored) {}
                FancyToast.makeText(context, "No recordings Available", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        });


        meetingNameText.setText(meeting.title);
        statusText.setText(meeting.getStatusLabel());
        batchTitleText.setText(meeting.batch);
        descriptionText.setText(meeting.description);
        subscribedOnText.setText(meeting.formatDate(meeting.startDate));
        // The stored seconds are shown in minutes, divided by 60.
        durationText.setText("Duration: " + meeting.durationSeconds/60 + "min");

        Button backButton = view.findViewById(R.id.back_button);
        backButton.setVisibility(View.GONE);

        attendanceList = view.findViewById(R.id.list);
        attendanceList.setLayoutManager(new LinearLayoutManager(context));

        FancyToast.makeText(this.context, "Getting Class Attendance!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

        // Queued before the sheet is shown. The callback only touches views already inside the
        // sheet, so it works whenever the reply arrives.
        MeetingHistoryRequest request = new MeetingHistoryRequest(this, Request.Method.POST, "https://lms.example/meeting/get_meeting_history/",
                response -> {
                    try {
                        Log.d("FirebaseMessaging", "Response stringRequestCourseData -> " + response);
                        JSONObject jsonResponse = new JSONObject(response);
                        // getBoolean also accepts the text "true" or "false". A missing field
                        // throws and lands in the catch.
                        boolean error = jsonResponse.getBoolean("error");
                        if (!error) {
                            try {
                                // recording_data holds JSON encoded as text, so it is read as a
                                // string and parsed again. A missing field or bad JSON leaves the
                                // button hidden and does not stop the attendance step.
                                String recordings_data = jsonResponse.getString("recording_data");
                                JSONObject jsonObject = new JSONObject(recordings_data);
                                share_url = jsonObject.getString("share_url");

                                recordingsButton.setVisibility(View.VISIBLE);
                                recordingsButton.setText("Watch recordings");
                            } catch (Exception ignored) {}

                            // A missing attendance array throws JSONException, which shows the
                            // try-later message instead of a list.
                            JSONArray jsonArray = jsonResponse.getJSONArray("meeting_attendance");
                            attendance = parseAttendance(jsonArray);
                            AttendanceAdapter attendanceAdapter = new AttendanceAdapter(attendance);
                            attendanceList.setAdapter(attendanceAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
                        FancyToast.makeText(this.context, "Attendance not available yet, try after some time!", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                    }
                }, SilentErrorListener.INSTANCE);
        InANutshell.getInstance().addToRequestQueue(request);

        //Assign dialog contents
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        // Sets the title, cancel-on-outside and zero title margins, and makes the inflated view
        // the sheet's body.
        builder.title = "Class Details";
        builder.cancelable = true;
        builder.customView = view;
        builder.titleMarginTop = 0;
        builder.titleMarginLeft = 0;
        builder.titleMarginRight = 0;
        builder.titleMarginBottom = 0;
        builder.show();
    }

    /**
     * Static factory equivalent to the constructor, which also shows the sheet.
     */
    public static MeetingDetailsDialog create(LiveSession meeting, Context context) {
        return new MeetingDetailsDialog(meeting, context);
    }

    /**
     * Builds one record per array item, and each item needs all six string fields. At the first
     * item that fails, parsing stops and the records gathered so far are returned; for example, 5
     * items with the third malformed give 2.
     */
    public final ArrayList<AttendanceRecord> parseAttendance(JSONArray jsonArray) {
        ArrayList<AttendanceRecord> historyArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AttendanceRecord singleHistory = new AttendanceRecord(jsonObject.getString("id"), jsonObject.getString("user_name"),
                        jsonObject.getString("user_avatar"), jsonObject.getString("join_time"),
                        jsonObject.getString("leave_time"), jsonObject.getString("leave_reason"));
                historyArrayList.add(singleHistory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return historyArrayList;
    }
}
