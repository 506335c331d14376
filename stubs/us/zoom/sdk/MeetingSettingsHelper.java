// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): meeting
// settings (taken, not acted on: no meeting screen is shown).
package us.zoom.sdk;

public class MeetingSettingsHelper {
    public void enableShowMyMeetingElapseTime(boolean enable) {
    }
}
