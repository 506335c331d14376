/*
 * A singleton Volley error listener with an empty body. SubscriberRequestsDialog passes INSTANCE,
 * so its failed request shows nothing.
 */
package app.admin.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// Error listener that ignores request failures.
public final class EmptyErrorListener implements Response.ErrorListener {
    public static final EmptyErrorListener INSTANCE = new EmptyErrorListener();

    private EmptyErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {

    }
}
