package app.channel.material;

import android.util.Log;
import android.widget.Button;

import com.shashank.sony.fancytoastlib.FancyToast;

import app.core.ZoomHelper;
import app.zoom.ZoomInitCallback;

/**
 * Performs the host start deferred by handleStartResponse once ZoomManager reports its
 * initialization result.
 */
public class StartZoomCallback implements ZoomInitCallback {
    public final String accessToken;
    public final MeetingAdapter owner;
    public final Button button;
    public final String meetingId;

    public StartZoomCallback(MeetingAdapter owner, Button button, String meetingId, String accessToken) {
        this.owner = owner;
        this.button = button;
        this.meetingId = meetingId;
        this.accessToken = accessToken;
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Only internalErrorCode 0 counts as success and errorCode is not checked. A failure is
        // logged and the user told; the caller hides the loader and frees the button either way.
        if (internalErrorCode == 0) {
            owner.hideLoader();
            button.setClickable(true);
            // The host address is fixed here rather than taken from meeting_data's host_email.
            final int result = ZoomHelper.getInstance().startMeeting(owner.context, meetingId, "host@mail.example", accessToken);
            Log.e("MeetingRET", "" + result);
        } else {
            Log.e("NotInit1", "zoom");
            FancyToast.makeText(owner.context, "Something went wrong", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        Log.e("NotInit3", "zoom");
    }
}
