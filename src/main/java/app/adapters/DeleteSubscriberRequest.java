/*
 * POST request that names one subscriber by its id for deletion. DeleteSubscriberClickListener
 * builds it for the subscriber at the clicked row. It sends auth headers built from the owning
 * SubscriberAdapter's context, and its body holds only the "subscriber_id" field.
 */
package app.adapters;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.course.model.Subscriber;
import app.session.SessionHelper;
import app.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class DeleteSubscriberRequest extends StringRequest {
    public final SubscriberAdapter owner;
    public final Subscriber subscriber;

    public DeleteSubscriberRequest(SubscriberAdapter owner, int method, String url, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, Subscriber subscriber) {
        super(method, url, listener, errorListener);
        this.owner = owner;
        this.subscriber = subscriber;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are built when Volley sends the request, from the owner's context.
        return SessionHelper.getAuthHeaders(owner.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The server picks the subscriber by this id alone.
        params.put("subscriber_id", subscriber.id);
        ViewUtils.logParams(params, new StringBuilder().append("fetchNewVideos params -"), "FirebaseMessaging");
        return params;
    }
}
