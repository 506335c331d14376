package app.course.model;

import java.util.ArrayList;

/**
 * The mapper passes sectionId as the first argument when it builds the header Section.
 */
public class MaterialSection {
	public String sectionName;
	public String sectionNo;
	public String sectionId;

	public final ArrayList<MaterialFile> files = new ArrayList<>();
}
