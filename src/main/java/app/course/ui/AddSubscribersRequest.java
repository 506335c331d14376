/*
 * Builds the authenticated form POST that adds picked subscribers to a batch. The constructor only
 * stores the details view and the id array. Volley later calls getHeaders, which returns the
 * session auth headers for the view's context, and getParams, which supplies batch_id and
 * subscribers_id. subscribers_id is a JSON object string that wraps the ids under "subscribers".
 */
package app.course.ui;

import android.util.Log;

import app.session.SessionHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSubscribersRequest extends StringRequest {
    public final BatchDetailsView batchDetails;
    public final JSONArray subscribers;

    public AddSubscribersRequest(BatchDetailsView batchDetails,
                                 int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener, JSONArray subscribers) {
        super(method, url, listener, errorListener);
        this.batchDetails = batchDetails;
        this.subscribers = subscribers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(batchDetails.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // batch.id is read when Volley builds the body, not when the request is created.
        params.put("batch_id", batchDetails.batch.id);
        JSONObject subscribersJsonObject = new JSONObject();
        try {
            subscribersJsonObject.put("subscribers", subscribers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With picked ids 3 and 7 the field value is {"subscribers":[3,7]}. If the put above
        // throws, the catch only prints the trace and subscribers_id is still sent.
        params.put("subscribers_id", subscribersJsonObject.toString());
        Log.d("FirebaseMessaging", "fetchNewVideos params -" + params);
        return params;
    }
}
