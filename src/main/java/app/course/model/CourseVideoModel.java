/*
 * Holds one course video's server fields as strings, plus four alias fields copied from
 * videoTitle, videoLength, videoPath and videoId. The aliases take the references at construction
 * only. Assigning videoTitle later therefore leaves title unchanged, and the reverse holds too.
 */
package app.course.model;

/**
 * title, duration, localPath and id start as videoTitle, videoLength, videoPath and videoId.
 */
public class CourseVideoModel {
	public String videoId;
	public String videoPath;
	public String videoThumbPath;
	public String videoTitle;
	public String videoLength;
	public String videoSize;
	public String keyEncryption;
	public String videoNo;
	public String sectionId;
	public String courseId;
	public String videoIsChanges;
	public String isFree;

	public String title;
	public String duration;
	public String localPath;
	public String id;

	public CourseVideoModel(String videoId, String videoPath, String videoThumbPath, String videoTitle,
							String videoLength, String videoSize, String keyEncryption, String videoNo,
							String sectionId, String courseId, String videoIsChanges, String isFree) {
		this.videoId = videoId;
		this.videoPath = videoPath;
		this.videoThumbPath = videoThumbPath;
		this.videoTitle = videoTitle;
		this.videoLength = videoLength;
		this.videoSize = videoSize;
		this.keyEncryption = keyEncryption;
		this.videoNo = videoNo;
		this.sectionId = sectionId;
		this.courseId = courseId;
		this.videoIsChanges = videoIsChanges;
		this.isFree = isFree;
		// The aliases are set only here, so code that updates one name must also update its twin
		// to keep the two equal.
		this.title = videoTitle;
		this.duration = videoLength;
		this.localPath = videoPath;
		this.id = videoId;
	}

	/**
	 * A video without local changes: videoIsChanges is "false".
	 */
	public CourseVideoModel(String videoId, String videoPath, String videoThumbPath, String videoTitle,
							String videoLength, String videoSize, String keyEncryption, String videoNo,
							String sectionId, String courseId, String isFree) {
		// This delegates with videoIsChanges set to "false", so both constructors fill every field
		// in the same way.
		this(videoId, videoPath, videoThumbPath, videoTitle, videoLength, videoSize, keyEncryption, videoNo,
			sectionId, courseId, "false", isFree);
	}
}
