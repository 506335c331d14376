package app.core;

import com.jaldevik.shrikrupascienceacademy.Helper.MyFirebaseMessagingService;

import app.session.SessionHelper;

import f.c.b.p_2;
import f.c.b.w.h_2;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest extends h_2 {
    public final MyFirebaseMessagingService service;
    public final String token;
    public TokenRequest(MyFirebaseMessagingService service, int method, String url, p_2.b listener, p_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.service = service;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(service.getApplicationContext());
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        return params;
    }
}
