/*
 * Volley string request for a course charge call. Its headers come from
 * SessionHelper.getAuthHeaders with the activity's application context rather than the activity
 * itself. Method, URL and listeners are passed unchanged to StringRequest, and the headers are
 * rebuilt whenever Volley asks for them.
 */
package app.course.detail;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;

import app.session.SessionHelper;

import java.util.Map;

/**
 * StringRequest for the course charge call, sent with the session's auth
 * headers.
 */
public class ChargeRequest extends StringRequest {

    public final CourseDetailActivity activity;

    public ChargeRequest(CourseDetailActivity activity,
                         int method,
                         String url,
                         Response.Listener<String> onSuccess,
                         Response.ErrorListener onFailure) {
        super(method, url, onSuccess, onFailure);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }
}
