/*
 * Handles a tap on a class's start or join button. It first decides from the start time and
 * duration whether the class is live. If it is, it shows the owner adapter's loading dialog and
 * sends a start request for hosts or a join request for others, with the replies going to the
 * adapter's callbacks. Outside the live window it shows a long toast whose text and colour depend
 * on the class status and on whether the user hosts it.
 */
package app.course.adapter;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.course.model.MeetingData;
import app.ui.listener.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class MeetingButtonListener extends DebouncedClickListener {

    public final RecentClassesAdapter owner;
    public final MeetingData meeting;

    public MeetingButtonListener(RecentClassesAdapter owner, MeetingData meeting) {
        super();

        this.owner = owner;
        this.meeting = meeting;
    }

    @Override
    public void onDebouncedClick(View view) {

        // A class is live between its start time and start time plus duration (seconds)
        Boolean isLive;
        try {
            // The pattern has no seconds and no zone, so the start time is read in the device's
            // default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            Date startDate = formatter.parse(meeting.startTime);
            long time = Objects.requireNonNull(startDate).getTime();
            // The cast binds before the multiplication, so a fractional duration is cut to whole
            // seconds first: "90.7" gives 90 and adds 90000 ms.
            long newTimeMill = time + (long) Float.parseFloat(meeting.duration) * 1000L;
            Date endDate = new Date(newTimeMill);
            Date currentDate = new Date();
            // Both bounds are strict, so at the exact start or end instant the class does not
            // count as live.
            if ((startDate.compareTo(currentDate) < 0) && (endDate.compareTo(currentDate) > 0)) {
                isLive = true;
            } else {
                isLive = false;
            }
        } catch (Exception e) {
            Log.e("Exception time", e.toString());
            // Any failure above, such as an unparsable start time or a non-numeric duration,
            // counts as live, so the start or join request is sent instead of a toast.
            isLive = true;
        }

        if (isLive) {
            if (meeting.isHost) {
                owner.dialogView.setVisibility(View.VISIBLE);
                owner.loadingView.show();
                StartMeetingRequest request = new StartMeetingRequest(owner, Request.Method.POST,
                        "https://platform.example/meeting/start_meeting/",
                        owner::onStartResponse, owner::onZoomAuthFailed, meeting);
                // The host request goes to a fresh queue built from the owner's context, while the
                // join request below uses the shared application queue.
                Volley.newRequestQueue(Objects.requireNonNull(owner.context)).add(request);
            } else {
                owner.dialogView.setVisibility(View.VISIBLE);
                owner.loadingView.show();
                JoinMeetingRequest request = new JoinMeetingRequest(owner, Request.Method.POST,
                        "https://platform.example/meeting/join_meeting/",
                        owner::onJoinResponse, owner::onZoomLoginFailed, meeting);
                InANutshell.getInstance().addToRequestQueue(request);
            }
        } else {
            String classStatus;
            switch (meeting.status) {
                case "scheduled":
                    classStatus = "Scheduled";
                    break;
                case "completed":
                    classStatus = "Completed";
                    break;
                case "in_progress":
                    classStatus = "In Progress";
                    break;
                default:
                    // Any status other than the three known values is reported as Canceled.
                    classStatus = "Canceled";
                    break;
            }
            String toastMessage;
            int toastColor;

            // Only a completed class gets the info toast. Scheduled, in-progress and canceled
            // classes outside the window all get the error toast, worded for either host or
            // participant.
            if (classStatus.equals("Completed")) {
                toastMessage = "Class is already ended!";
                toastColor = FancyToast.INFO;
            } else {
                if (meeting.isHost) {
                    toastMessage = "Please start class at Scheduled Time!";
                } else {
                    toastMessage = "Please Join the class at Scheduled Time!";
                }
                toastColor = FancyToast.ERROR;
            }

            FancyToast.makeText(owner.context, toastMessage, Toast.LENGTH_LONG, toastColor, false).show();
        }
    }
}
