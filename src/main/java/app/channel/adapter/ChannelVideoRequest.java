/*
 * Volley string request that carries no fixed headers of its own and instead asks the session
 * helper for authentication headers, using the owning video adapter's context, each time Volley
 * requests them.
 */
package app.channel.adapter;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.Map;

public class ChannelVideoRequest extends StringRequest {
    /**
     * Used only to reach a context for building the headers.
     */
    public final ChannelVideosAdapter adapter;


    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(adapter.context);
    }

    public ChannelVideoRequest(ChannelVideosAdapter adapter, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.adapter = adapter;
    }
}
