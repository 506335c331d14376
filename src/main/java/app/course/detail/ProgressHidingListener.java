package app.course.detail;

import android.view.View;

import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;

import app.dialog.bottom.BottomDialog;

/**
 * Hides the cancel-button on the subscribe bottom sheet and then kicks off
 * the course subscription request.
 */
public class ProgressHidingListener implements BottomDialog.ButtonListener {

    public final CourseDetailActivity activity;

    public ProgressHidingListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(BottomDialog bottomDialog) {
        // With cancel hidden first, the sheet cannot be dismissed through that button while the
        // subscription request runs.
        bottomDialog.cancelButton.setVisibility(View.GONE);
        CourseDetailActivity.requestCourseSubscription(activity);
    }
}
