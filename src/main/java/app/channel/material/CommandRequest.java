/*
 * Volley string request that sends a subscription request's id and a command as form parameters,
 * with authentication headers built from the owning adapter's context. Volley reads getParams only
 * when it builds a POST or PUT body.
 */
package app.channel.material;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.course.model.RequestData;
import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class CommandRequest extends StringRequest {
    public final RequestData requestInfo;
    public final SubscriptionRequestAdapter adapter;
    public final String command;

    public CommandRequest(SubscriptionRequestAdapter adapter, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, RequestData requestInfo, String command) {
        super(method, url, listener, errorListener);
        this.adapter = adapter;
        this.requestInfo = requestInfo;
        this.command = command;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // requestInfo must be non-null by the time Volley builds the body, or this line throws.
        params.put("request_id", requestInfo.id);
        params.put("command", this.command);
        Log.d("FirebaseMessaging", "fetchNewVideos params -" + params.toString());
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(adapter.context);
    }
}
