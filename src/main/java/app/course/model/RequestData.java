/*
 * Holds one subscription request as strings. The constructor leaves courseName unset, so it stays
 * null until it is assigned.
 */
package app.course.model;

public class RequestData {
	public String id;
	public String name;
	public String email;
	public String subscribedOn;
	public String avatarUrl;
	public String courseName;

	public RequestData(String id, String name, String email, String subscribedOn, String avatarUrl) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.subscribedOn = subscribedOn;
		this.avatarUrl = avatarUrl;
	}
}
