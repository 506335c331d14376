package app.course.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Singleton Volley error listener that does nothing with errors; the private constructor makes
 * INSTANCE the only instance.
 */
public final class IgnoringErrorListener implements Response.ErrorListener {
	public static final IgnoringErrorListener INSTANCE = new IgnoringErrorListener();

	private IgnoringErrorListener() {
	}

	@Override
	public final void onErrorResponse(VolleyError error) {

	}
}
