package app.course.model;

/**
 * duration stays a string and goes into the video model unchanged.
 */
public class LectureVideo {
	public String title;

	public String url;

	public String thumbnail;

	public String duration;
}
