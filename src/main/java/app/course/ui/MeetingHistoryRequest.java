/*
 * POST request for one session's history. Its auth headers are built from the owning dialog's
 * context, and its form body has a single field. Volley calls both overrides when it sends the
 * request.
 */
package app.course.ui;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class MeetingHistoryRequest extends StringRequest {
    public final MeetingDetailsDialog owner;

    public MeetingHistoryRequest(MeetingDetailsDialog parent, int method, String url,
                                 Response.Listener<String> success,
                                 Response.ErrorListener error) {
        super(method, url, success, error);
        owner = parent;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(owner.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The session's description field is sent as meeting_id.
        params.put("meeting_id", owner.meeting.description);
        return params;
    }
}
