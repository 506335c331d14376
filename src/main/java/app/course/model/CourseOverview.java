/*
 * Holds a course's detail fields (title, description, level, price and rating) along with its
 * author's id, image, rating and counts, all as strings.
 */
package app.course.model;

public class CourseOverview {
	public String title;
	public String description;
	public String level;
	public String thumbnail;
	public String rating;
	public String price;
	public String learn;
	public String require;
	public String authorId;
	public String authorImage;
	public String author;
	public String authorRating;
	public String authorCourses;
	public String authorStudents;
	public String noOfStudents;

	public CourseOverview() {
	}
}
