/*
 * Volley string request for the channel screen that asks the session helper for authentication
 * headers, using the Channel activity's application context, whenever Volley builds them.
 */
package app.channel.request;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.Channel;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.Map;

public class ChannelRequest extends StringRequest {
    public final Channel channel;

    public ChannelRequest(Channel channel, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.channel = channel;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Uses the application context, so no Activity context is handed to the header helper.
        return SessionHelper.getAuthHeaders(channel.getApplicationContext());
    }
}
