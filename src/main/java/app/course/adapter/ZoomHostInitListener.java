/*
 * Receives the Zoom SDK initialization result for a host. On success it hides the owner adapter's
 * progress, starts the meeting with the stored meeting number and ZAK token, and logs the returned
 * code. Failure and identity expiry are only logged.
 */
package app.course.adapter;

import android.util.Log;

import app.core.ZoomHelper;
import app.zoom.ZoomInitCallback;

public class ZoomHostInitListener implements ZoomInitCallback {

    public final RecentClassesAdapter owner;
    public final String meetingNumber;
    public final String zakToken;

    public ZoomHostInitListener(RecentClassesAdapter owner, String meetingId, String zakToken) {
        this.owner = owner;
        this.meetingNumber = meetingId;
        this.zakToken = zakToken;
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Success is judged by internalErrorCode alone, and errorCode is not read.
        if (internalErrorCode == 0) {
            owner.hideProgress();
            Log.e("MeetingRET", "" + ZoomHelper.getInstance().startMeeting(owner.context, this.meetingNumber, "host@mail.example", this.zakToken));
        } else {
            Log.e("NotInit1", "zoom");
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        Log.e("NotInit3", "zoom");
    }
}
