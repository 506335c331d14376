/*
 * Holds a course's listing fields, and every value here, isActive included, is a string.
 */
package app.course.model;

public class Course {
	public String id;
	public String title;
	public String thumbnailUrl;
	public String ratings;
	public String pricing;
	public String channelName;
	public String isActive;

	public Course() {
	}
}
