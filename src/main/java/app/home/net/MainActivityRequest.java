/*
 * A Volley string request for the main screen that attaches the session's auth headers to each
 * call.
 */
package app.home.net;

import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.Map;

public class MainActivityRequest extends StringRequest {
    public final MainActivity activity;

    public MainActivityRequest(MainActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley calls this when it sends the request; the activity is used only for its
        // application context.
        return SessionHelper.getAuthHeaders(activity.getApplicationContext());
    }

}
