/*
 * A Volley string request for the admin home screen. Its headers come from
 * SessionHelper.getAuthHeaders, using the activity's application context at send time.
 */
package app.network;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;

import app.session.SessionHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class AdminHomeRequest extends StringRequest {
    public final AdminHome home;

    public AdminHomeRequest(AdminHome home, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.home = home;

    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(home.getApplicationContext());
    }
}
