package app.core;

import android.content.Context;
import android.util.Log;

import app.session.SessionHelper;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParam4WithoutLogin;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

/**
 * Both methods return -1 without opening any meeting UI when the SDK supplies no meeting service;
 * otherwise they return the SDK's own result code.
 */
public class ZoomHelper {

    /**
     * ZoomSDK instance.
     */
    public final ZoomSDK zoomSdk = ZoomSDK.getInstance();

    /**
     * Creates a new instance of ZoomHelper
     *
     * @return A new instance of ZoomHelper
     */
    public static synchronized ZoomHelper getInstance() {
        return new ZoomHelper();
    }

    /**
     * Launches the Zoom SDK meeting UI and joins a meeting using the provided meeting number and password.
     *
     * @param meetingNumber The Zoom meeting number.
     * @param meetingPass The Zoom meeting passcode (if required).
     * @return The return code from the Zoom SDK API in {@link Integer} type.
     */
    public int joinMeeting(Context context, String meetingNumber, String meetingPass
    ) {
        // The elapsed-time setting is applied before the service check, so it stays on even when
        // the method then returns -1.
        ZoomSDK.getInstance().getMeetingSettingsHelper().enableShowMyMeetingElapseTime(true);

        MeetingService meetingService = zoomSdk.getMeetingService();

        if ( meetingService == null) {
            return -1;
        }

        JoinMeetingOptions opts = MeetingOptionsFactory.createJoinOptions();

        JoinMeetingParams params = new JoinMeetingParam4WithoutLogin();

        // The signed-in user's name is shown in the meeting.
        params.displayName = SessionHelper.authState.username;
        params.meetingNo = meetingNumber;
        params.password = meetingPass;

        return meetingService.joinMeetingWithParams(context, params, opts);
    }

    /**
     * Launches the Zoom SDK meeting UI and starts the meeting with the provided user ID, user Zoom token, and meeting number.
     *
     * @param meetingNumber The Zoom meeting number.
     * @param userId The Zoom User ID.
     * @param userZoomToken The Zoom User's token.
     * @return The return code from the Zoom SDK API in {@link Integer} type.
     */
    public int startMeeting(Context context, String meetingNumber, String userId, String userZoomToken) {
        ZoomSDK.getInstance().getMeetingSettingsHelper().enableShowMyMeetingElapseTime(true);
        MeetingService meetingService = zoomSdk.getMeetingService();
        if ( meetingService == null) {
            return -1;
        }

        StartMeetingOptions opts = MeetingOptionsFactory.createStartOptions();

        StartMeetingParamsWithoutLogin params = new StartMeetingParamsWithoutLogin();

        params.userId = userId;
        params.userType = 0;

        params.displayName = SessionHelper.authState.username;
        params.zoomAccessToken = userZoomToken;
        params.meetingNo = meetingNumber;

        // The code is logged before returning, so failed starts show up in logcat even if the
        // caller ignores it.
        int ret = meetingService.startMeetingWithParams(context, params, opts);
        Log.i("ApiUserStart", "startMeetingWithNumber, ret=" + ret);

        return ret;
    }
}
