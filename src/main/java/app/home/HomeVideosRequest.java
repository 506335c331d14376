/*
 * Volley string request the home tab uses to fetch a page of videos from a given URL. Its only
 * parameter is the session's application id. Its headers come from the session helper, using the
 * owning fragment's activity at send time.
 */
package app.home;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class HomeVideosRequest extends StringRequest {

    public final HomeFragment owner;

    public HomeVideosRequest(HomeFragment owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("application_id", SessionHelper.authState.applicationId);

        Log.e(HomeFragment.TAG, "fetchNewVideos params -" + params.toString());

        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(owner.getActivity());
    }
}
