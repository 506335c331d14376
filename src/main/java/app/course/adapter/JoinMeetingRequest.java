/*
 * Volley string request that asks the server to let the user join one meeting, posting its id as
 * meeting_id. Headers come from the session helper using the owner adapter's context. The caller
 * supplies the success and error listeners that receive the reply.
 */
package app.course.adapter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.course.model.MeetingData;
import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class JoinMeetingRequest extends StringRequest {

    public final RecentClassesAdapter owner;
    public final MeetingData meeting;

    public JoinMeetingRequest(RecentClassesAdapter owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, MeetingData meetingData) {
        super(method, url, listener, errorListener);

        this.owner = owner;
        this.meeting = meetingData;
    }

    @Override
    public Map<String, String> getParams() {

        // Volley calls this when it encodes the form body, so meeting.id is read at send time, not
        // when the request is built.
        Map<String, String> params = new HashMap<>();
        params.put("meeting_id", meeting.id);

        Log.e(RecentClassesAdapter.TAG, "fetchNewVideos params -" + params.toString());

        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(owner.context);
    }
}
