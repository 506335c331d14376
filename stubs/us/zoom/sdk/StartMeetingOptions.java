// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): options
// for starting a meeting as host.
package us.zoom.sdk;

public class StartMeetingOptions extends MeetingOptions {
}
