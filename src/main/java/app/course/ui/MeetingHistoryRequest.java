package app.course.ui;

import app.session.SessionHelper;
import f.c.b.p_2;
import f.c.b.w.h_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request whose headers and parameters are read from the owning dialog when they are asked for.
 */
public class MeetingHistoryRequest extends h_2 {
    public final MeetingDetailsDialog owner;

    public MeetingHistoryRequest(MeetingDetailsDialog parent, int method, String url,
                                 p_2.b<String> success,
                                 p_2.a error) {
        super(method, url, success, error);
        owner = parent;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Auth headers are built from the dialog's context.
        return SessionHelper.getAuthHeaders(owner.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The meeting id is the only parameter.
        params.put("meeting_id", owner.meeting.id);
        return params;
    }
}
