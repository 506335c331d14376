/*
 * Volley form request that sends a single course_id parameter, built from a course id given at
 * construction. Its headers carry the session token as "Token <token>" and a JWT made from the
 * owning course adapter's context. The adapter also supplies the log tag.
 */
package app.channel.adapter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class CourseFormRequest extends StringRequest {
    public final UploadedCourseAdapter adapter;
    public final String courseId;

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read when Volley builds the request, not when the object is created.
        headers.put("Authorization", "Token " + SessionHelper.authState.token);
        headers.put("User-agent", SessionHelper.createJwt(adapter.context));
        // Logs only header names, keeping the token and JWT out of the log.
        Log.d(adapter.TAG, "Headers "+ headers.keySet().toString());
        return headers;
    }
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        Log.d(adapter.TAG, "fetchVideosDetails params -" + params.toString());
        return params;
    }

    public CourseFormRequest(UploadedCourseAdapter adapter, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String courseId) {
        super(method, url, listener, errorListener);
        this.adapter = adapter;
        this.courseId = courseId;
    }
}
