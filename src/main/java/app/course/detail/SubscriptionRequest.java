/*
 * Volley string request for the course subscription call made before checkout. Its headers come
 * from SessionHelper.getAuthHeaders with the activity's application context. Method, URL and the
 * success and failure listeners pass unchanged to StringRequest, and the headers are built each
 * time Volley asks for them.
 */
package app.course.detail;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;

import app.session.SessionHelper;

import java.util.Map;

/**
 * StringRequest for the course subscription call, sent with the session's
 * auth headers.
 */
public class SubscriptionRequest extends StringRequest {

    public final CourseDetailActivity activity;

    public SubscriptionRequest(CourseDetailActivity activity,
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
