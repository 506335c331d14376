// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): which
// meeting to start as host, with the host's Zoom access token (ZAK).
package us.zoom.sdk;

public class StartMeetingParamsWithoutLogin {
    public String meetingNo;
    public String userId;
    public int userType;
    public String displayName;
    public String zoomAccessToken;
}
