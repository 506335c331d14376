/*
 * Builds meeting option objects for joining or starting a meeting. Both factory methods first copy
 * the fields of the shared MeetingOptions base type from one static StartMeetingOptions, then
 * override a few of them. DEFAULT_OPTIONS is public and mutable, so changing it changes every
 * option object built afterwards.
 */
package app.core;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.StartMeetingOptions;

public class MeetingOptionsFactory {
    public static final StartMeetingOptions DEFAULT_OPTIONS = new StartMeetingOptions();

    // Copies the shared default settings into the given options
    public static void applyDefaults(MeetingOptions options) {
        MeetingOptions defaults = DEFAULT_OPTIONS;
        options.no_driving_mode = defaults.no_driving_mode;
        options.no_invite = defaults.no_invite;
        options.no_meeting_end_message = defaults.no_meeting_end_message;
        options.no_titlebar = defaults.no_titlebar;
        options.no_bottom_toolbar = defaults.no_bottom_toolbar;
        options.no_dial_in_via_phone = defaults.no_dial_in_via_phone;
        options.no_dial_out_to_phone = defaults.no_dial_out_to_phone;
        options.no_disconnect_audio = defaults.no_disconnect_audio;
        options.no_share = defaults.no_share;
        options.invite_options = defaults.invite_options;
        options.no_video = defaults.no_video;
        options.meeting_views_options = defaults.meeting_views_options;
        options.no_meeting_error_message = defaults.no_meeting_error_message;
        options.participant_id = defaults.participant_id;
    }

    public static JoinMeetingOptions createJoinOptions() {
        JoinMeetingOptions options = new JoinMeetingOptions();
        applyDefaults(options);
        // no_audio is not part of the shared copy, so join options take it from the defaults here.
        // Start options keep the value their own constructor gave them.
        options.no_audio = DEFAULT_OPTIONS.no_audio;
        options.no_invite = true;
        options.no_share = true;
        options.no_titlebar = true;
        options.meeting_views_options = 64;
        return options;
    }

    /**
     * Unlike join, start leaves the title bar as copied and allows sharing. Both set no_invite and
     * the same meeting_views_options value.
     */
    public static StartMeetingOptions createStartOptions() {
        StartMeetingOptions options = new StartMeetingOptions();
        applyDefaults(options);
        options.no_invite = true;
        options.no_share = false;
        options.meeting_views_options = 64;
        return options;
    }
}
