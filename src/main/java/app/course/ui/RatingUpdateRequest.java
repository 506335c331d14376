/*
 * POST request that sends a course rating. It carries the fragment for its header context, and the
 * course id and rating for the form body.
 */
package app.course.ui;

import android.util.Log;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class RatingUpdateRequest extends StringRequest {
    public final CourseOverviewFragment fragment;
    public final String courseId;
    public final float rating;

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        // The float is written as decimal text; 4 gives "4.0" and 3.5 gives "3.5".
        params.put("rating", String.valueOf(rating));
        Log.d(CourseOverviewFragment.TAG, "fetchVideosDetails params -" + params);
        return params;
    }

    public RatingUpdateRequest(CourseOverviewFragment fragment, int method, String url, Response.Listener<String> success, Response.ErrorListener error, String courseId, float rating) {
        super(method, url, success, error);
        this.fragment = fragment;
        this.courseId = courseId;
        this.rating = rating;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are built from the fragment's activity at send time.
        return SessionHelper.getAuthHeaders(fragment.getActivity());
    }
}
