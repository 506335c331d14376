/*
 * Holds a course section's fields as strings. id, name and title are copied once in the
 * constructor and don't follow later changes to sectionId or sectionName.
 */
package app.course.model;

/**
 * id, name and title start as sectionId, sectionName and sectionName.
 */
public class Section {
	public String sectionId;
	public String sectionName;
	public String sectionNo;
	public String courseId;

	public String id;
	public String name;
	public String title;

	public Section(String sectionId, String sectionName, String sectionNo, String courseId) {
		this.sectionId = sectionId;
		this.sectionName = sectionName;
		this.sectionNo = sectionNo;
		this.courseId = courseId;
		this.id = sectionId;
		this.name = sectionName;
		this.title = sectionName;
	}
}
