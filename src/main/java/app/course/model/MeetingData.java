package app.course.model;

/**
 * startTime uses the pattern MM/dd/yyyy HH:mm. Recent course videos have both isHost and
 * isSubscriber false, which sets them apart from meetings.
 */
public class MeetingData {
	public String id;
	public String title;
	public String status;
	public String startTime;
	public String duration;
	public String courseTitle;
	public String courseImage;
	public boolean isHost;
	public boolean isSubscriber;

	public MeetingData() {
	}
}
