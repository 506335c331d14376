// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): which
// meeting to join and under what name.
package us.zoom.sdk;

public class JoinMeetingParams {
    public String meetingNo;
    public String password;
    public String displayName;
}
