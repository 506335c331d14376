// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): no meeting
// really takes place: join and start record the meeting number and display name they were given and report
// MEETING_STATUS_CONNECTING, then MEETING_STATUS_INMEETING, to the listeners on the main looper.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeetingService {
    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile MeetingStatus meetingStatus = MeetingStatus.MEETING_STATUS_IDLE;
    private volatile String currentMeetingNumber;
    private volatile String currentDisplayName;

    MeetingService() {
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (context == null || params == null) return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        return enter(params.meetingNo, params.displayName);
    }

    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params, StartMeetingOptions options) {
        if (context == null || params == null || params.zoomAccessToken == null || params.zoomAccessToken.isEmpty()) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return enter(params.meetingNo, params.displayName);
    }

    private int enter(String meetingNo, String displayName) {
        if (meetingNo == null || meetingNo.trim().isEmpty()) return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        currentMeetingNumber = meetingNo.trim();
        currentDisplayName = displayName;
        report(MeetingStatus.MEETING_STATUS_CONNECTING);
        report(MeetingStatus.MEETING_STATUS_INMEETING);
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    private void report(MeetingStatus status) {
        mainHandler.post(() -> {
            meetingStatus = status;
            for (MeetingServiceListener listener : listeners) listener.onMeetingStatusChanged(status, MeetingError.MEETING_ERROR_SUCCESS, 0);
        });
    }

    public MeetingStatus getMeetingStatus() {
        return meetingStatus;
    }

    /** The meeting number of the last join or start. */
    public String getCurrentMeetingNumber() {
        return currentMeetingNumber;
    }

    /** The display name given with the last join or start. */
    public String getCurrentDisplayName() {
        return currentDisplayName;
    }
}
