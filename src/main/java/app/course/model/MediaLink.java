package app.course.model;

/**
 * All four fields are final, so a link cannot change after construction.
 */
public class MediaLink {
	public final String id;
	public final String url;
	public final String thumbnail;
	public final String type;

	public MediaLink(String id, String url, String thumbnail, String type) {
		this.id = id;
		this.url = url;
		this.thumbnail = thumbnail;
		this.type = type;
	}
}
