/*
 * Volley string request that sends the activity's course id as the form parameter course_id, with
 * auth headers from SessionHelper built from the activity's application context. The id is not
 * copied at construction.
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
 * StringRequest that sends the activity's course id as a parameter, with the
 * session's auth headers.
 */
public class CourseVideosRequest extends StringRequest {

    public final CourseDetailActivity activity;

    public CourseVideosRequest(CourseDetailActivity activity,
                               int method,
                               String url,
                               Response.Listener<String> onSuccess,
                               Response.ErrorListener onFailure) {
        super(method, url, onSuccess, onFailure);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", activity.courseId);
        Log.d(CourseDetailActivity.TAG, "fetchNewVideos params -" + params.toString());
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }
}
