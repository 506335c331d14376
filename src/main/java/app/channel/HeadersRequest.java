package app.channel;

import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;

import app.session.SessionHelper;

import f.c.b.p_2;
import f.c.b.w.h_2;

import java.util.Map;

public class HeadersRequest extends h_2 {
    public final AuthorsDetail activity;

    public HeadersRequest(AuthorsDetail activity, int method, String url, p_2.b listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity=activity;
    }

    /**
     * Headers are read from the session on every call instead of being stored, so they follow the
     * current session.
     */
    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }
}
