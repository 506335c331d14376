/*
 * Parsed list of course sections, read in order by buildSections.
 */
package app.course.model;

import java.util.ArrayList;

public class SectionList {
	public final ArrayList<CourseSection> sections = new ArrayList<>();
}
