/*
 * A Volley string request whose headers come from SessionHelper.getAuthHeaders for the worker's
 * context. Volley asks for headers when it sends the request, so the context is read at that time.
 */
package app.core;

import com.jaldevik.shrikrupascienceacademy.Helper.GetLicenseWorker;

import app.session.SessionHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class LicenseRequest extends StringRequest {
    public final GetLicenseWorker worker;

    public LicenseRequest(GetLicenseWorker worker, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.worker = worker;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(worker.context);
    }

}
