package app.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 18: a course's Materials tab; a subscriber opens a material, a viewer's rows do nothing. */
public class CourseMaterialsFragmentTest extends AppTestBase {
    /** Opens the course's Materials tab, expands the first section and returns the row showing the title. */
    static View materialRow(CourseDetailActivity course, String title) {
        course.viewPager.setCurrentItem(2);
        CourseMaterialsFragment[] tab = new CourseMaterialsFragment[1];
        waitFor(() -> {
            for (Fragment f : course.getSupportFragmentManager().getFragments()) if (f instanceof CourseMaterialsFragment && f.getView() != null) tab[0] = (CourseMaterialsFragment) f;
            return tab[0] != null;
        });
        // The rows as the list builds them for its sections.
        android.widget.ExpandableListAdapter rows = tab[0].listView.getExpandableListAdapter();
        for (int g = 0; g < rows.getGroupCount(); g++)
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                View row = rows.getChildView(g, c, false, null, tab[0].listView);
                List<String> shown = new ArrayList<>();
                texts(row, shown);
                if (shown.contains(title)) return row.findViewById(R.id.content_detail_ll);
            }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void subscriberOpensAMaterialInTheViewer() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        materialRow(course, "Kinematics formula sheet").performClick();
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(course).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("https://media.example/media/materials/kinematics.pdf", view[0].getDataString());
    }

    @Test
    public void viewerCannotOpenAMaterial() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Organic Chemistry Crash Course", "1");
        View row = materialRow(course, "Hydrocarbon reactions chart");
        assertFalse(row.hasOnClickListeners());
        row.performClick();
        waitFor(() -> true);
        assertNull(shadowOf(course).getNextStartedActivity());
    }
}
