/*
 * A Volley string request for the history screen that attaches the session's auth headers to each
 * call.
 */
package app.history.net;

import com.jaldevik.shrikrupascienceacademy.History.Activity.HistoryActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.Map;

public class HistoryRequest extends StringRequest {
    public final HistoryActivity activity;

    public HistoryRequest(HistoryActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley calls this when it sends the request; the activity is used only for its
        // application context.
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }

}
