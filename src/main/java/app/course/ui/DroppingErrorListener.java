/*
 * Shared singleton Volley error listener that discards every error; obtain it through INSTANCE.
 */
package app.course.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DroppingErrorListener implements Response.ErrorListener {
	public static final DroppingErrorListener INSTANCE = new DroppingErrorListener();

	private DroppingErrorListener() {
	}

	@Override
	public final void onErrorResponse(VolleyError error) {

	}
}
