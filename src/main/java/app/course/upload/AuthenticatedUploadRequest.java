/*
 * Volley string request for uploadCourseToServer that adds auth headers from
 * SessionHelper.getAuthHeaders, built from the service's application context each time Volley asks
 * for them. All other behaviour is that of a plain StringRequest for the given method, URL and
 * listeners.
 */
package app.course.upload;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer;

import app.session.SessionHelper;

import java.util.Map;

/**
 * {@link StringRequest} used by uploadCourseToServer that sends the
 * session's auth headers.
 */
public class AuthenticatedUploadRequest extends StringRequest {

    /**
     * The service is held only so getHeaders can get a context when the request is sent.
     */
    public final uploadCourseToServer service;

    public AuthenticatedUploadRequest(uploadCourseToServer service,
                                      int method,
                                      String url,
                                      Response.Listener<String> onSuccess,
                                      Response.ErrorListener onFailure) {
        super(method, url, onSuccess, onFailure);
        this.service = service;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(service.getApplicationContext());
    }
}
