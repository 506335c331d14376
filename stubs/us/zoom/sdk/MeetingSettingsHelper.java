// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): meeting
// settings, kept for the process.
package us.zoom.sdk;

public class MeetingSettingsHelper {
    private boolean showMyMeetingElapseTime;

    public void enableShowMyMeetingElapseTime(boolean enable) {
        showMyMeetingElapseTime = enable;
    }

    public boolean isShowMyMeetingElapseTimeEnabled() {
        return showMyMeetingElapseTime;
    }
}
