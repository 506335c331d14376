package app.course.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Suppresses error responses without any additional logging or UI feedback. */
public final class QuietErrorListener implements Response.ErrorListener {
    /**
     * Stateless, so one shared instance serves every request; the private constructor keeps it
     * single.
     */
    public static final QuietErrorListener INSTANCE = new QuietErrorListener();

    private QuietErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
