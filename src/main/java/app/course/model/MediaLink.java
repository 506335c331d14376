/*
 * Immutable media link record: title, description, creation text and id, all set in the
 * constructor.
 */
package app.course.model;

public class MediaLink {
	public final String title;
	public final String description;
	public final String createdOn;
	public final String id;

	public MediaLink(String title, String description, String createdOn, String id) {
		this.title = title;
		this.description = description;
		this.createdOn = createdOn;
		this.id = id;
	}
}
