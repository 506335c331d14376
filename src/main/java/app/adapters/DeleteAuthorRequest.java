/*
 * Builds the POST that deletes one author request. It sends only the author's request id as the
 * body and takes the auth headers from the session for the adapter's context.
 */
package app.adapters;

import android.util.Log;

import app.model.AuthorData;
import app.session.SessionHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DeleteAuthorRequest extends StringRequest {

    public final SubscriberRequestsAdapter presenter;
    public final AuthorData author;

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("request_id", author.requestId);
        Log.d("videosAdadpter", "fetchVideosDetails params -" + params.toString());
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(presenter.context);
    }

    public DeleteAuthorRequest(SubscriberRequestsAdapter presenter, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, AuthorData author) {
        super(method, url, listener, errorListener);
        this.presenter = presenter;
        this.author = author;
    }
}
