/*
 * Builds the POST that accepts or rejects one author request. The body carries the author's
 * request id and the chosen command, and the auth headers come from the session for the adapter's
 * context.
 */
package app.adapters;

import android.util.Log;

import app.model.AuthorData;
import app.session.SessionHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AcceptRejectAuthorRequest extends StringRequest {

    public final SubscriberRequestsAdapter presenter;
    public final AuthorData author;
    public final String command;

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("request_id", author.requestId);
        params.put("command", command);
        Log.d("videosAdadpter", "fetchVideosDetails params -" + params.toString());
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(presenter.context);
    }

    public AcceptRejectAuthorRequest(SubscriberRequestsAdapter presenter, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, AuthorData author, String command) {
        super(method, url, listener, errorListener);
        this.presenter = presenter;
        this.author = author;
        this.command = command;
    }
}
