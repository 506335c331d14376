package app.channel.request;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.Channel;

import f.c.b.p_2;
import f.c.b.w.h_2;

import app.session.SessionHelper;

import java.util.Map;

public class ChannelRequest extends h_2 {
    public final Channel channel;

    public ChannelRequest(Channel channel, int method, String url, p_2.b<String> listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
        this.channel = channel;
    }

    /**
     * Headers are rebuilt on every call from the channel's application context.
     */
    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(channel.getApplicationContext());
    }
}
