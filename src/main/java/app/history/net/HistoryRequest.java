package app.history.net;

import com.jaldevik.shrikrupascienceacademy.History.Activity.HistoryActivity;

import f.c.b.p_2;
import f.c.b.w.h_2;

import app.session.SessionHelper;

import java.util.Map;

public class HistoryRequest extends h_2 {
    public final HistoryActivity activity;

    public HistoryRequest(HistoryActivity activity, int method, String url, p_2.b listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }

}
