package app.channel.material;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stateless no-op error listener used when the caller only needs the
 * success callback.
 */
public final class IgnoreErrorListener implements Response.ErrorListener {

    /**
     * Stateless, so one shared instance serves every caller, and the private constructor keeps it
     * the only one.
     */
    public static final IgnoreErrorListener INSTANCE = new IgnoreErrorListener();

    private IgnoreErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Intentionally ignored.
    }
}
