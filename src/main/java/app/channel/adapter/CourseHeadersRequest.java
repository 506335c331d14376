package app.channel.adapter;

import f.c.b.p_2;
import f.c.b.w.h_2;

import app.session.SessionHelper;

import java.util.Map;

/**
 * Request whose headers come from the session helper, using the adapter's context.
 */
public class CourseHeadersRequest extends h_2 {
    public final ChannelVideosAdapter adapter;


    @Override
    public Map<String, String> getHeaders() {
        // Built fresh on each call from the adapter's context.
        return SessionHelper.getAuthHeaders(adapter.context);
    }

    public CourseHeadersRequest(ChannelVideosAdapter adapter, int method, String url, p_2.b<String> listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
        this.adapter = adapter;
    }
}
