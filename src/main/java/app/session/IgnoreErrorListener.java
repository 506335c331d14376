/*
 * A Volley error listener whose callback does nothing, shared as one instance by requests whose
 * failures are dropped.
 */
package app.session;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class IgnoreErrorListener implements Response.ErrorListener {

    public static final IgnoreErrorListener INSTANCE = new IgnoreErrorListener();

    private IgnoreErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
