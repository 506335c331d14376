// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): result codes
// of MeetingService.joinMeetingWithParams / startMeetingWithParams.
package us.zoom.sdk;

public class MeetingError {
    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_INVALID_ARGUMENTS = 99;
}
