/*
 * Carries the POST that deletes one subscriber. The click listener builds it with the subscriber
 * and the adapter, Volley then asks it for the form body and headers, and the reply goes to the
 * listeners that were passed in.
 */
package app.channel.material;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.course.model.Subscriber;
import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class DeleteSubscriberRequest extends StringRequest {
    public final Subscriber subscriber;
    public final SubscriberAdapter adapter;

    public DeleteSubscriberRequest(SubscriberAdapter adapter, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,Subscriber subscriber) {
        super(method, url, listener, errorListener);
        this.adapter=adapter;
        this.subscriber=subscriber;
    }
    @Override
    public Map<String, String> getParams(){
        String TAG = "FirebaseMessaging";
        Map<String,String> parameter=new HashMap<>();
        // The body holds only the subscriber's id, and Volley form-encodes this map for the POST.
        parameter.put("subscriber_id",subscriber.id);
        Log.d(TAG, "fetchNewVideos params -" + parameter);
        return parameter;
    }
    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(adapter.context);
    }
}
