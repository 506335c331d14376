// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): no meeting
// really takes place: join and start check the parameters they were given and report the SDK's result code.
package us.zoom.sdk;

import android.content.Context;

public class MeetingService {
    MeetingService() {
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (context == null || params == null) return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        return enter(params.meetingNo);
    }

    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params, StartMeetingOptions options) {
        if (context == null || params == null || params.zoomAccessToken == null || params.zoomAccessToken.isEmpty()) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return enter(params.meetingNo);
    }

    private int enter(String meetingNo) {
        if (meetingNo == null || meetingNo.trim().isEmpty()) return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        return MeetingError.MEETING_ERROR_SUCCESS;
    }
}
