/*
 * Volley string request that sends a course id fixed at construction as the form parameter
 * course_id, along with auth headers from SessionHelper built from the activity's application
 * context. Unlike CourseVideosRequest, it does not read the id from the activity, so later changes
 * to activity.courseId have no effect on it.
 */
package app.course.detail;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;

import android.util.Log;

import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * StringRequest that sends the given course id as a parameter, with the
 * session's auth headers.
 */
public class CourseParamsRequest extends StringRequest {

    public final CourseDetailActivity activity;
    public final String courseId;

    public CourseParamsRequest(CourseDetailActivity activity,
                               int method,
                               String url,
                               Response.Listener<String> onSuccess,
                               Response.ErrorListener onFailure,
                               String courseId) {
        super(method, url, onSuccess, onFailure);
        this.activity = activity;
        this.courseId = courseId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        Log.d(CourseDetailActivity.TAG, "fetchNewVideos params -" + params.toString());
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }
}
