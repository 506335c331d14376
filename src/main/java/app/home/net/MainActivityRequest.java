package app.home.net;

import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import f.c.b.p_2;
import f.c.b.w.h_2;

import app.session.SessionHelper;

import java.util.Map;

public class MainActivityRequest extends h_2 {
    public final MainActivity activity;

    public MainActivityRequest(MainActivity activity, int method, String url, p_2.b listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }

}
