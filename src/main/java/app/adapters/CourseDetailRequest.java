/*
 * POST request that names one course by id and carries a command string for it. The auth headers
 * come from the owning CourseAdminAdapter's context, and the parameters are logged under that
 * adapter's TAG.
 */
package app.adapters;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.course.model.Course;
import app.session.SessionHelper;
import app.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class CourseDetailRequest extends StringRequest {
    public final Course course;
    public final CourseAdminAdapter owner;
    public final String command;

    public CourseDetailRequest(CourseAdminAdapter owner, int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, Course course, String command) {
        super(method, url, listener, errorListener);
        this.owner = owner;
        this.course = course;
        this.command = command;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are built when Volley sends the request, from the owner's context.
        return SessionHelper.getAuthHeaders(owner.context);
    }

    @Override
    public Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        // The body has exactly these two form fields. command is passed through as given at
        // construction.
        params.put("course_id", course.id);
        params.put("command", command);
        ViewUtils.logParams(params, ViewUtils.newBuilder("fetchVideosDetails params -"), owner.TAG);

        return params;
    }
}
