/*
 * Volley string request that posts a base64 avatar with the session user's phone number and
 * application id, sending auth headers built from the owning fragment's context. Volley calls
 * getHeaders and getParams when it sends the request, so SessionHelper.authState is read then, not
 * at construction.
 */
package app.home.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class AvatarUploadRequest extends StringRequest {
	
	public final String avatarBase64;
	public final ProfileFragment fragment;
	
	public AvatarUploadRequest(ProfileFragment fragment, int method, String url, Response.Listener<String> stringListener, Response.ErrorListener errorListener, String avatarBase64) {
		super(method, url, stringListener, errorListener);
		
		this.fragment = fragment;
		this.avatarBase64 = avatarBase64;
	}
	
	
	@Override
	public Map<String, String> getHeaders() {
		// Reads fragment.context, which ProfileFragment assigns in onCreateView, so the request
		// must be sent after that view exists.
		return SessionHelper.getAuthHeaders(fragment.context);
	}
	
	/** passing parameters to server */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		
		/* Server parameters */
		String _username = SessionHelper.authState.phoneNo;
		String app_id = SessionHelper.authState.applicationId;
		
		params.put("username", _username);
		params.put("application_id", app_id);
		params.put("avatar", avatarBase64);
		
		Log.e(ProfileFragment.TAG + "params -", params.toString());
		
		return params;
	}
}
