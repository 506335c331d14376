/*
 * POST request for a course's subscription requests. Volley takes its auth headers from the owning
 * dialog's context and its form body from the dialog's course id.
 */
package app.course.ui;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionRequestsRequest extends StringRequest {
    public final SubscriptionRequestsDialog owner;


    public SubscriptionRequestsRequest(SubscriptionRequestsDialog reference, int method, String url,
                                       Response.Listener<String> success,
                                       Response.ErrorListener error) {
        super(method, url, success, error);
        owner = reference;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are built at send time from the dialog's context.
        return SessionHelper.getAuthHeaders(owner.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", owner.courseId);
        return params;
    }
}
