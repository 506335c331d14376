/*
 * Volley string request that carries one accept or reject decision on a subscription request. Its
 * headers come from the owning adapter's context, and its POST body holds the request's id and the
 * command string.
 */
package app.adapters;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.course.model.RequestData;
import app.session.SessionHelper;
import app.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class AcceptRejectRequest extends StringRequest {
    public final AdminRequestsAdapter owner;
    public final RequestData request;
    public final String command;

    public AcceptRejectRequest(AdminRequestsAdapter owner, int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, RequestData request, String command) {
        super(method, url, listener, errorListener);
        this.owner = owner;
        this.request = request;
        this.command = command;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are built when Volley sends the request, from the owner's context.
        return SessionHelper.getAuthHeaders(owner.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Both entries become form fields of the POST that sendAcceptReject builds.
        params.put("request_id", request.id);
        params.put("command", command);
        ViewUtils.logParams(params, new StringBuilder().append("fetchNewVideos params -"), "FirebaseMessaging");
        return params;
    }
}
