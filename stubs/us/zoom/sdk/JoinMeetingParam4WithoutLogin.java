// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): join
// parameters for a user who has not logged in to Zoom.
package us.zoom.sdk;

public class JoinMeetingParam4WithoutLogin extends JoinMeetingParams {
}
