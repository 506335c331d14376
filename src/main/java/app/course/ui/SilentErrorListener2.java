package app.course.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * One shared instance whose callback drops the error it receives.
 */
public final class SilentErrorListener2 implements Response.ErrorListener {
	public static final SilentErrorListener2 INSTANCE = new SilentErrorListener2();

	private SilentErrorListener2() {
	}

	@Override
	public final void onErrorResponse(VolleyError error) {

	}
}
