/*
 * Builds a Volley string request that attaches SessionHelper.getAuthHeaders for the profile
 * fragment's context. The headers are read again whenever Volley asks for them, so they carry the
 * session that is current at send time.
 */
package app.home.net;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.session.SessionHelper;

import java.util.Map;

public class VerificationEmailRequest extends StringRequest {
	
	public final ProfileFragment fragment;
	
	public VerificationEmailRequest(ProfileFragment fragment, int method, String url, Response.Listener<String> stringListener, Response.ErrorListener errorListener) {
		super(method, url, stringListener, errorListener);
		
		this.fragment = fragment;
	}
	
	@Override
	public Map<String, String> getHeaders() {
		return SessionHelper.getAuthHeaders(fragment.context);
	}
}
