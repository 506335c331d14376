/*
 * One parsed course section: id, name, description and its ordered lectures.
 */
package app.course.model;

import java.util.ArrayList;

public class CourseSection {
	public String id;
	public String name;
	public String description;

	public final ArrayList<LectureVideo> lectures = new ArrayList<>();

}
