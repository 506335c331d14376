/*
 * Opens the VideoPlayer activity for a recorded class when its item is tapped, with repeated taps
 * filtered by the debounced base class. The stream URL joins the session token and the meeting id
 * with a fixed HD quality. The intent also carries the id, a course-video flag, an empty playlist
 * and a start position.
 */
package app.course.adapter;

import android.content.Intent;
import android.view.View;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;

import app.course.model.MeetingData;
import app.session.SessionHelper;
import app.ui.listener.DebouncedClickListener;

public class CourseVideoClickListener extends DebouncedClickListener {

    public final RecentClassesAdapter owner;
    public final MeetingData meeting;

    public CourseVideoClickListener(RecentClassesAdapter owner, MeetingData meeting) {
        super();

        this.owner = owner;
        this.meeting = meeting;
    }

    @Override
    public void onDebouncedClick(View view) {

        String[] playlistVideos = new String[0];
        String file_url= "https://platform.example/channel/course_stream/?token=" + SessionHelper.authState.token + "&video_id="+meeting.id+ "&quality=" + "HD";
        Intent intent = new Intent(owner.context, VideoPlayer.class);
        intent.putExtra("file_path", file_url);
        intent.putExtra("videoId", meeting.id);
        intent.putExtra("is_course_video", true);
        intent.putExtra("playlist", playlistVideos);
        // The start position is meeting.duration parsed as an int, so a value such as "90.5" or
        // null throws NumberFormatException and the player is never opened.
        intent.putExtra("position", Integer.parseInt(meeting.duration));
        owner.context.startActivity(intent);
    }
}
