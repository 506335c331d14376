/*
 * Sends a history JSON object to the server as one form field in a Volley string request, with the
 * session's auth headers attached. Volley calls getHeaders and getParams while building the
 * request, so both read the stored fields at send time rather than at construction.
 */
package app.session;

import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryRequest extends com.android.volley.toolbox.StringRequest {

    public final InANutshell application;
    public final JSONObject historyJson;

    public HistoryRequest(InANutshell application, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, JSONObject historyJson) {
        super(method, url, listener, errorListener);
        this.application = application;
        this.historyJson = historyJson;
    }

    @Override
    public Map<String, String> getHeaders() {
        // This signs a fresh token on every call and needs a signed-in user in
        // SessionHelper.authState.
        return SessionHelper.getAuthHeaders(application.getApplicationContext());
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The whole object travels as its JSON text under a single key.
        params.put("historyData", historyJson.toString());
        Log.e(InANutshell.TAG + "params -", params.toString());
        return params;
    }

}
