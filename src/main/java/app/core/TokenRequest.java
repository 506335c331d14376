/*
 * A Volley string request that sends one form field, token, along with auth headers that
 * SessionHelper builds from the messaging service's application context. Volley builds a body from
 * getParams only for methods that carry one, such as POST or PUT, so with other methods the token
 * is not sent.
 */
package app.core;

import com.jaldevik.shrikrupascienceacademy.Helper.MyFirebaseMessagingService;

import app.session.SessionHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest extends StringRequest {
    public final MyFirebaseMessagingService service;
    public final String token;
    public TokenRequest(MyFirebaseMessagingService service, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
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
