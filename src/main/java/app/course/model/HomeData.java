/*
 * Groups the lists a home screen shows in one object: banners, new and trending courses, authors,
 * videos, search results, courses and meetings. The references are final but the lists stay
 * mutable. The main constructor stores the caller's lists without copying them.
 */
package app.course.model;

import app.videos.model.VideoItem;

import java.util.ArrayList;

public class HomeData {
	public final ArrayList<BannerData> banners;
	public final ArrayList<Course> newArrivals;
	public final ArrayList<Course> trendingCourses;
	public final ArrayList<Author> authors;
	public final ArrayList<VideoItem> videos;
	public final ArrayList<VideoItem> searchVideos;
	public final ArrayList<Author> searchAuthors;
	public final ArrayList<Course> courses;
	public final ArrayList<MeetingData> meetings;

	public HomeData(ArrayList<BannerData> banners, ArrayList<Course> newArrivals, ArrayList<Course> trendingCourses,
					ArrayList<Author> authors, ArrayList<VideoItem> videos, ArrayList<VideoItem> searchVideos,
					ArrayList<Author> searchAuthors, ArrayList<Course> courses, ArrayList<MeetingData> meetings) {
		this.banners = banners;
		this.newArrivals = newArrivals;
		this.trendingCourses = trendingCourses;
		this.authors = authors;
		this.videos = videos;
		this.searchVideos = searchVideos;
		this.searchAuthors = searchAuthors;
		this.courses = courses;
		this.meetings = meetings;
	}

	/** Empty lists, for a fragment the system recreates with its no-argument constructor. */
	public HomeData() {
		// Each list is its own new ArrayList, so adding to one never shows up in another.
		this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
				new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
	}
}
