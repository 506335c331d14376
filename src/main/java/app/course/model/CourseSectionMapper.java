/*
 * Turns course content into a SparseArray of SectionWithLectures keyed by position, for display as
 * sections with their lessons. buildSections either reads sections and videos from the local
 * AppDatabase when offline, or converts an online SectionList. buildMaterialSections converts
 * MaterialSections the same way, turning each file into a CourseVideoModel. In both online paths
 * each section's key is its position in the response, and each lesson gets its position within its
 * section as a string, so the third lesson carries "2".
 */
package app.course.model;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import app.core.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class CourseSectionMapper {

	/**
	 * Calls getClass on a string literal, so the tag is the String class name.
	 */
	private static final String TAG = "activity".getClass().getName();

	public static SparseArray<SectionWithLectures> buildSections(String courseID, Context context,
																 SectionList response, boolean isOnline) {

		SparseArray<SectionWithLectures> result = new SparseArray<SectionWithLectures>();

		Log.e("sections", "data:" + courseID + isOnline);
		// Offline, the response argument is ignored. A section whose video lookup throws is logged
		// and skipped, and its key i is not appended, so keys can have gaps (for example 0, 2, 3).
		if (!isOnline) {

			AppDatabase appDatabase = new AppDatabase(context);
			List<Section> sections = appDatabase.getSectionsByCourse(courseID);
			Log.e("sections", "data:" + courseID + sections.toString());
			for (int i = 0; i < sections.size(); i++) {

				try {
					List<CourseVideoModel> arrayListCourseVideo = appDatabase.getVideosBySection(courseID, sections.get(i).id);


					SectionWithLectures sectionWithLectures = new SectionWithLectures(sections.get(i));
					sectionWithLectures.lessons = arrayListCourseVideo;
					result.append(i, sectionWithLectures);
				}

				catch (Exception e)
				{
					Log.e("ExpandData:",e.toString());
				}
			}
		} else {

			// Online, response must be non-null. Keys run 0..n-1 in response order, with no gaps.
			int sectionIdx = 0;

			for (CourseSection section : response.sections) {
				// Header
				Section headerSection = new Section(section.id, section.name, section.description, courseID);
				Log.d(TAG, "11221->->" + headerSection.name);

				SectionWithLectures sectionWithLectures = new SectionWithLectures(headerSection);

				// Lectures
				ArrayList<CourseVideoModel> arrayListCourseVideoData = new ArrayList<>();
				int videoIdx = 0;
				for (LectureVideo lecture : section.lectures) {
					// videoIdx is stringified, so it restarts at "0" for every section. isFree is
					// passed as the string it arrived as.
					CourseVideoModel courseVideoModel = new CourseVideoModel(lecture.videoId,
						null,
						null,
						lecture.videoTitle,
						lecture.videoLength,
						"200",
						null, "" + videoIdx, section.description, courseID, "false", lecture.isFree);
					arrayListCourseVideoData.add(courseVideoModel);
					videoIdx++;
					Log.d(TAG, "->arrayListCourseVideoData-> " + arrayListCourseVideoData);

				}
				sectionWithLectures.lessons = arrayListCourseVideoData;

				result.append(sectionIdx, sectionWithLectures);
				Log.d(TAG, "->-> " + result);
				sectionIdx++;
			}
		}

		return result;
	}

	/**
	 * isOnline is only logged here. If courseMaterials or a list inside it is null, the
	 * NullPointerException is caught, a toast is shown and null is returned, so callers must
	 * handle a null result.
	 */
	public static SparseArray<SectionWithLectures> buildMaterialSections(String courseID, Context context,
																		 MaterialSections courseMaterials, boolean isOnline) {

		SparseArray<SectionWithLectures> result = new SparseArray<SectionWithLectures>();

		Log.e("sections", "data:" + courseID + isOnline);
		try {
			ArrayList<MaterialSection> list = courseMaterials.sections;
			if (list.isEmpty()) {
				Log.e("Material list ", "Empty");
			}
			int sectionIdx = 0;
			for (MaterialSection section : list) {
				// The section's sectionId field holds the section id, its sectionName the name and its sectionNo the
				// number.
				Section headerSection = new Section(section.sectionId, section.sectionName, section.sectionNo, courseID);
				SectionWithLectures sectionWithLectures = new SectionWithLectures(headerSection);
				// Material files
				ArrayList<CourseVideoModel> arrayListCourseVideoData = new ArrayList<>();
				int videoIdx = 0;
				for (MaterialFile file : section.files) {
					CourseVideoModel courseVideoModel = new CourseVideoModel(file.id,
						file.url,
						null,
						file.name,
						file.uploadedOn,
						"200",
						null, "" + videoIdx, section.sectionId, courseID, "false", "False");
					arrayListCourseVideoData.add(courseVideoModel);
					videoIdx++;
				}
				sectionWithLectures.lessons = arrayListCourseVideoData;
				result.append(sectionIdx, sectionWithLectures);
				sectionIdx++;

			}
		} catch (NullPointerException exception) {
			Toast.makeText(context, "Materials is empty", Toast.LENGTH_LONG).show();
			return null;
		}
		return result;
	}
}
