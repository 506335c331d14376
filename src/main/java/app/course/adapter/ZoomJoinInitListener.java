/*
 * Receives the Zoom SDK initialization result for a participant. On success it hides the owner
 * adapter's progress, joins the meeting with the stored number and password, and logs the returned
 * code. Other outcomes are only logged.
 */
package app.course.adapter;

import android.util.Log;

import app.core.ZoomHelper;
import app.zoom.ZoomInitCallback;

public class ZoomJoinInitListener implements ZoomInitCallback {

    public final RecentClassesAdapter owner;
    public final String meetingNumber;
    public final String meetingPassword;

    public ZoomJoinInitListener(RecentClassesAdapter owner, String meetingId, String password) {
        this.owner = owner;
        this.meetingNumber = meetingId;
        this.meetingPassword = password;
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // As in the host listener, internalErrorCode alone decides success.
        if (internalErrorCode == 0) {
            owner.hideProgress();
            Log.e("MeetingRET", "" + ZoomHelper.getInstance().joinMeeting(owner.context, this.meetingNumber, this.meetingPassword));
        } else {
            Log.e("NotInit1", "zoom");
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        Log.e("NotInit3", "zoom");
    }
}
