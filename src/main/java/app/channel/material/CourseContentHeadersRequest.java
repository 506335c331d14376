/*
 * Volley string request whose headers come from SessionHelper.getAuthHeaders, using the context of
 * the CourseContentAdapter it was built for. Method, URL and both listeners pass straight to
 * StringRequest, and the headers are built afresh each time Volley asks for them.
 */
package app.channel.material;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.Map;

/**
 * StringRequest that sends the session's auth headers for the adapter's
 * context.
 */
public class CourseContentHeadersRequest extends StringRequest {

    public final CourseContentAdapter adapter;

    public CourseContentHeadersRequest(CourseContentAdapter adapter,
                                 int method,
                                 String url,
                                 Response.Listener<String> onSuccess,
                                 Response.ErrorListener onFailure) {
        super(method, url, onSuccess, onFailure);
        this.adapter = adapter;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(adapter.context);
    }
}
