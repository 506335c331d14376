/*
 * Holds a banner's id, title and image URL as strings.
 */
package app.course.model;

public class BannerData {
	public String id;
	public String title;
	public String imageUrl;

	public BannerData() {
	}
}
