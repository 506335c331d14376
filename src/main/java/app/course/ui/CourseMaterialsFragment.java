/*
 * Shows a course's materials in an expandable list. The sections given to the constructor are
 * turned by CourseSectionMapper.buildMaterialSections into position-keyed groups, and
 * MaterialAdapter renders them using the header and download flags. When sections is null the list
 * gets no adapter and stays empty.
 */
package app.course.ui;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.R;

import app.channel.material.MaterialAdapter;
import app.course.model.CourseSectionMapper;
import app.course.model.MaterialSections;
import app.course.model.SectionWithLectures;

public class CourseMaterialsFragment extends Fragment {
    public final MaterialSections sections;
    public final boolean showHeaders;
    public final String courseId;
    public final boolean isViewer;
    public final boolean allowDownload;
    public ExpandableListView listView;
    public ExpandableListAdapter adapter;

    /**
     * The Boolean arguments are unboxed into primitive fields, so passing null for any of them
     * throws a NullPointerException here.
     */
    public CourseMaterialsFragment(MaterialSections sections, Boolean showHeaders, Boolean isViewer, Boolean allowDownload, String courseId) {
        this.sections = sections;
        this.showHeaders = showHeaders;
        this.isViewer = isViewer;
        this.allowDownload = allowDownload;
        this.courseId = courseId;
    }

    /**
     * Used when the system re-creates the fragment (process restore): no sections, so the list
     * stays empty.
     */
    public CourseMaterialsFragment() {
        this(null, false, false, false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment manager attaches the
        // returned view itself.
        return inflater.inflate(R.layout.fragement_materials, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NestedScrollView scrollView = view.findViewById(R.id.scrollView);

        listView = view.findViewById(R.id.expandableListView);
        // The list can only be built once the view exists, so this happens here rather than in the
        // constructor. isViewer goes to the mapper, while showHeaders and allowDownload go to the
        // adapter.
        if (sections != null) {
            Log.e("material is Viewer:", String.valueOf(isViewer));
            SparseArray<SectionWithLectures> materialGroups = CourseSectionMapper.buildMaterialSections(courseId, getActivity(), sections, isViewer);
            adapter = new MaterialAdapter(requireActivity(), materialGroups, showHeaders, allowDownload);
            listView.setAdapter(adapter);
        }
    }
}
