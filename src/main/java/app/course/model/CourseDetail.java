package app.course.model;

import java.util.ArrayList;

/**
 * All fields start null. The subscriber list screen reads summaries on resume through the session
 * cache.
 */
public class CourseDetail {
	public String title;
	public Boolean isEnrolled;
	public Boolean isPaid;
	public Boolean isPublished;
	public ArrayList<MediaLink> mediaLinks;
	public CourseOverview media;
	public MaterialSections materials;
	public SectionList sectionList;
	public ArrayList<NamedEntry> namedEntries;
	public ArrayList<Subscriber> summaries;
	public ArrayList<LiveSession> liveSessions;

}
