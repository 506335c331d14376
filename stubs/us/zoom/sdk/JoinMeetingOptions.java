// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): options
// for joining a meeting.
package us.zoom.sdk;

public class JoinMeetingOptions extends MeetingOptions {
}
