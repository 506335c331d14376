package app.channel.material;

import android.util.Log;
import android.widget.Button;

import com.shashank.sony.fancytoastlib.FancyToast;

import app.core.ZoomHelper;
import app.zoom.ZoomInitCallback;

/**
 * Performs the join deferred by handleJoinResponse once ZoomManager reports its initialization
 * result.
 */
public class JoinZoomCallback implements ZoomInitCallback {
    public final Button button;
    public final String meetingId;
    public final MeetingAdapter owner;
    public final String password;

    public JoinZoomCallback(MeetingAdapter owner, Button button, String meetingId, String password) {
        this.owner = owner;
        this.button = button;
        this.meetingId = meetingId;
        this.password = password;
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Only internalErrorCode 0 counts as success and errorCode is not checked. A failure is
        // logged and the user told; the caller hides the loader and frees the button either way.
        if (internalErrorCode == 0) {
            owner.hideLoader();
            button.setClickable(true);
            final int result = ZoomHelper.getInstance().joinMeeting(owner.context, meetingId, password);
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
