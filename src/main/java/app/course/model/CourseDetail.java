package app.course.model;

import java.util.ArrayList;

/**
 * All fields start null. The subscriber list screen reads subscribers on resume through the session
 * cache.
 */
public class CourseDetail {
	public String myRating;
	public Boolean isEnrolled;
	public Boolean canAnnounce;
	public Boolean canAcceptSubscriberRequests;
	public ArrayList<MediaLink> batches;
	public CourseOverview media;
	public MaterialSections materials;
	public SectionList sectionList;
	public ArrayList<NamedEntry> namedEntries;
	public ArrayList<Subscriber> subscribers;
	public ArrayList<LiveSession> liveSessions;

}
