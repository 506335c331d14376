/*
 * Pairs a section header with its lessons; lessons starts empty and can be replaced.
 */
package app.course.model;

import java.util.ArrayList;
import java.util.List;

public class SectionWithLectures {
	public final Section header;
	public List<CourseVideoModel> lessons;

	public SectionWithLectures(Section header) {
		this.lessons = new ArrayList<>();
		this.header = header;
	}
}
