/*
 * Fills a dashboard of text views and an avatar image from one shared ModuleData. onCreateView
 * first looks up every view into public fields, then calls bindData once, which writes each value
 * in a fixed order. A failure inside bindData is caught and logged, so the screen still appears.
 */
package app.admin.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.R;

import app.model.ModuleData;

/**
 * Dashboard that puts ModuleData fields into text views. The pairing does not follow the names:
 * model.smsCount fills the course level view, and model.name fills the instructor username.
 * Change mappings by field, not by view name.
 */
public class HomeAdminFragment extends Fragment {

    /**
     * All are assigned in onCreateView before bindData runs; bindData writes to them, so calling
     * it before the view exists fails on a null field.
     */
    public TextView courseLevelView;
    public TextView courseLearnView;
    public TextView lectureCountView;
    public TextView courseRatingView;
    public TextView instructorRatingView;
    public TextView instructorUsernameView;
    public TextView instructorCoursesCountView;
    public TextView instructorStudentsCountView;
    public TextView enrolledStudentsCountView;
    public ImageView instructorAvatarView;
    public TextView apiRequestsView;
    public TextView bandwidthUsageView;
    public TextView dateFromView;
    public TextView dateToView;

    public final ModuleData model;

    public HomeAdminFragment(ModuleData model) {
        this.model = model;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public HomeAdminFragment() {
        this(new ModuleData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_admin, container, false);

        NestedScrollView nestedScrollView = view.findViewById(R.id.scrollView);

        lectureCountView = view.findViewById(R.id.textview_lecture_count);
        courseLevelView = view.findViewById(R.id.textview_course_level);
        courseLearnView = view.findViewById(R.id.textview_course_learn);
        courseRatingView = view.findViewById(R.id.textview_course_rating);
        instructorRatingView = view.findViewById(R.id.textview_instructor_rating);
        instructorAvatarView = view.findViewById(R.id.imageview_instructor_avatar);
        instructorUsernameView = view.findViewById(R.id.textview_instructor_username);
        instructorCoursesCountView = view.findViewById(R.id.textview_instructor_courses_count);
        instructorStudentsCountView = view.findViewById(R.id.textview_instructor_students_count);
        enrolledStudentsCountView = view.findViewById(R.id.textview_course_enrolled_students_count);
        apiRequestsView = view.findViewById(R.id.textview_api_requests);
        bandwidthUsageView = view.findViewById(R.id.textview_bandwidth_usage);
        dateFromView = view.findViewById(R.id.date_from);
        dateToView = view.findViewById(R.id.date_to);

        // bindData stops at the first line that throws, and the views after it keep their layout
        // text. The exception is only logged, so the inflated view is still returned.
        try {
            bindData(model);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }

        return view;
    }

    /**
     * Takes the model as a parameter, shadowing the field, so it can be called again with a
     * different ModuleData once the views exist.
     */
    @SuppressLint("SetTextI18n")
    public final void bindData(ModuleData model) {
        // Stays "0" when courses is null, giving "0 Courses".
        String total_courses = "0";
        try {
            // A null courses list throws NullPointerException here, which the empty catch
            // swallows, keeping the default count.
            total_courses = String.valueOf(model.courses.size());
        } catch (Exception e) {
        }

        lectureCountView.setText(model.emailCount);
        courseLevelView.setText(model.smsCount);
        courseLearnView.setText(model.description);
        courseRatingView.setText(model.storageUsed);
        instructorRatingView.setText(model.createdOn);

        // The avatar image source is model.logo, with ic_avatar_white as the fallback drawable.
        com.squareup.picasso.RequestCreator avatarRequest = com.squareup.picasso.Picasso.get().load(model.logo);
        // Picasso loads asynchronously; fit() waits until the image view has been measured and
        // then scales the picture to its bounds.
        avatarRequest.fit();
        avatarRequest.error(R.drawable.ic_avatar_white);
        // A null callback gives no notice of success or failure; the outcome appears only in the
        // view.
        avatarRequest.into(instructorAvatarView, null);
        instructorUsernameView.setText(model.name);
        // For example, 12 courses shows "12 Courses". The text is not localized, hence the
        // SetTextI18n suppression.
        instructorCoursesCountView.setText(total_courses + " Courses");
        // model.email fills the students count view, another pairing that differs from the view's
        // name.
        instructorStudentsCountView.setText(model.email);

        // From here on, the counts and dates are passed straight through, with no formatting or
        // fallback for missing values.
        enrolledStudentsCountView.setText(model.notificationCount);
        apiRequestsView.setText(model.requests);
        bandwidthUsageView.setText(model.bandwidth);
        dateFromView.setText(model.fromUpdated);
        dateToView.setText(model.lastUpdated);
    }
}
