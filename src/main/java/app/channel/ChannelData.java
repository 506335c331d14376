package app.channel;

import app.course.model.Course;
import app.videos.model.VideoItem;

import java.util.ArrayList;

/**
 * Holds one channel's profile and lists; the pager hands this same instance to every tab.
 */
public class ChannelData {
    public ArrayList<VideoItem> videos;
    public ArrayList<Course> courses;
    /**
     * Only phone starts as an empty string; the other text fields stay null until assigned.
     */
    public String studentsCount, instructorName, instructorAvatar, email, phone = "", bio, rating;
    public String channelId;
    public String coursesCount;

    public ChannelData(ArrayList<Course>courses, ArrayList<VideoItem>videos) {
        this.videos = videos;
        this.courses = courses;
    }

    /** An empty channel: no courses and no videos, for tabs that have no channel data. */
    public ChannelData() {
        this(new ArrayList<>(), new ArrayList<>());
    }
}
