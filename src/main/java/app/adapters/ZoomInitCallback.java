/*
 * Receives the Zoom SDK initialization result started from MeetingsAdapter.handleJoinResponse. On
 * success it joins the meeting whose id and password it was built with, clears that adapter's
 * loading overlay and re-enables the join button.
 */
package app.adapters;

import android.util.Log;
import android.widget.Button;

import app.core.ZoomHelper;

public class ZoomInitCallback implements app.zoom.ZoomInitCallback {
    public final String password;
    public final String meetingId;
    public final Button joinButton;
    public final MeetingsAdapter meetingsAdapter;

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Success is judged by internalErrorCode alone. On failure only a log is written, and the
        // overlay and button are left unchanged here.
        if (internalErrorCode == 0) {

            meetingsAdapter.hideLoading();
            joinButton.setClickable(true);
            Log.e("MeetingRET", "" + ZoomHelper.getInstance().joinMeeting(meetingsAdapter.context, meetingId, password));
        } else {
            Log.e("NotInit1", "zoom");
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        Log.e("NotInit3", "zoom");
    }

    public ZoomInitCallback(MeetingsAdapter meetingsAdapter, Button joinButton, String meetingId, String password) {
        this.meetingsAdapter = meetingsAdapter;
        this.joinButton = joinButton;
        this.meetingId = meetingId;
        this.password = password;
    }
}
