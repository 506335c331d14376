/*
 * Parsed container of a course's material sections, read by the mapper.
 */
package app.course.model;

import java.util.ArrayList;

public class MaterialSections {
	public final ArrayList<MaterialSection> sections = new ArrayList<>();
}
