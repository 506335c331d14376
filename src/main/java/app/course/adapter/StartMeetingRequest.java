/*
 * Volley string request that asks the server to start a meeting as host, posting the meeting id as
 * meeting_id. Unlike the join request, it builds its own headers: the session token in a Token
 * authorization header and the SessionHelper.createJwt value sent as the User-agent header.
 */
package app.course.adapter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.course.model.MeetingData;
import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class StartMeetingRequest extends StringRequest {

    public final RecentClassesAdapter owner;
    public final MeetingData meeting;

    public StartMeetingRequest(RecentClassesAdapter owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, MeetingData meeting) {
        super(method, url, listener, errorListener);

        this.owner = owner;
        this.meeting = meeting;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("meeting_id", meeting.id);

        Log.e(RecentClassesAdapter.TAG, "fetchNewVideos params -" + params.toString());

        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Authorization", "Token " + SessionHelper.authState.token);
        params.put("User-agent", SessionHelper.createJwt(owner.context));
        // Only the header names are logged, so the token and JWT values do not reach the log.
        Log.d(RecentClassesAdapter.TAG, "Headers " + params.keySet());
        return params;
    }
}
