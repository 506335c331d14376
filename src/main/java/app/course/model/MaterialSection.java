package app.course.model;

import java.util.ArrayList;

/**
 * The mapper passes courseId as the first argument when it builds the header Section.
 */
public class MaterialSection {
	public String id;
	public String name;
	public String courseId;

	public final ArrayList<MaterialFile> files = new ArrayList<>();
}
