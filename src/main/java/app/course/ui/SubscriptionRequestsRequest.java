package app.course.ui;

import app.session.SessionHelper;
import f.c.b.p_2;
import f.c.b.w.h_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for one course's subscription requests; headers and course_id are read from the owning
 * dialog.
 */
public class SubscriptionRequestsRequest extends h_2 {
    public final SubscriptionRequestsDialog owner;


    public SubscriptionRequestsRequest(SubscriptionRequestsDialog reference, int method, String url,
                                       p_2.b<String> success,
                                       p_2.a error) {
        super(method, url, success, error);
        owner = reference;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(owner.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The course id is the only parameter.
        params.put("course_id", owner.courseId);
        return params;
    }
}
