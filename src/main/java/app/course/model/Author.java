/*
 * Holds an author's id, name, avatar, rating, student count and description as strings.
 */
package app.course.model;

public class Author {
	public String id;
	public String username;
	public String avatarUrl;
	public String rating;
	public String studentCount;
	public String description;

	public Author() {
	}
}
