/*
 * A POST StringRequest with no form fields that carries the session headers to the requests
 * endpoint. SessionHelper builds the headers from the owning dialog's context.
 */
package app.admin.ui;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SubscriberRequestsRequest extends StringRequest {
    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(this.dialog.context);
    }

    public final SubscriberRequestsDialog dialog;

    public SubscriberRequestsRequest(final SubscriberRequestsDialog dialog, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.dialog = dialog;
    }

    @Override
    public Map<String, String> getParams() {
        // A new empty map means the body carries no parameters.
        return new HashMap<>();
    }
}
