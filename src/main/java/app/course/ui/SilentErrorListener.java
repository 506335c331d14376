/*
 * Volley error listener kept as one shared instance behind a private constructor.
 * MeetingDetailsDialog passes it for its attendance request.
 */
package app.course.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Suppresses error responses without any additional UI feedback. */
public final class SilentErrorListener implements Response.ErrorListener {
    public static final SilentErrorListener INSTANCE = new SilentErrorListener();

    private SilentErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
