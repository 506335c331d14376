package app.home.net;

import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import f.c.b.p_2;
import f.c.b.w.h_2;

import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest extends h_2 {
    public final MainActivity activity;
    public final String token;

    public TokenRequest(MainActivity activity, int method, String url, p_2.b listener, p_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }

    @Override
    public Map<String, String> getParams(){
        Map<String,String> params = new HashMap<>();
        params.put("token", this.token);
        return params;
    }
}
