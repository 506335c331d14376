/*
 * A Volley string request that adds the current session's auth headers from SessionHelper,
 * resolved through the activity's application context whenever Volley asks for the headers.
 */
package app.channel;

import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;

import app.session.SessionHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class HeadersRequest extends StringRequest {
    public final AuthorsDetail activity;

    public HeadersRequest(AuthorsDetail activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity=activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers are built at send time, not in the constructor.
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }
}
