/*
 * A Volley string request from the main screen that sends one token as a form parameter, along
 * with the session's auth headers.
 */
package app.home.net;

import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest extends StringRequest {
    public final MainActivity activity;
    public final String token;

    public TokenRequest(MainActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley calls this when it sends the request; the activity is used only for its
        // application context.
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }

    @Override
    public Map<String, String> getParams(){
        Map<String,String> params = new HashMap<>();
        params.put("token", this.token);
        return params;
    }
}
