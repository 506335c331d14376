package app.course.model;

/**
 * isFree stays a string and goes into the video model unchanged.
 */
public class LectureVideo {
	public String videoId;

	public String videoTitle;

	public String videoLength;

	public String isFree;
}
