/*
 * Builds the Volley request for password login. The phone and password inputs of LoginActivity are
 * read when Volley asks for the body, so their contents at send time are sent, and the password
 * leaves only as the value sha1Hex returns.
 */
package app.auth;

import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends StringRequest {

    public final LoginActivity activity;

    public LoginRequest(LoginActivity activity, int method, String url, Response.Listener<String> response, Response.ErrorListener error) {
        super(method, url, response, error);

        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Only the User-agent header is set, carrying SessionHelper.createJwt's value for the
        // application context.
        headers.put("User-agent", SessionHelper.createJwt(activity.getApplicationContext()));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        try {
            // Spaces are removed, so "98 765 43210" goes out as "9876543210".
            params.put("username", activity.phoneInput.getText().toString().replace(" ", ""));
            params.put("password", activity.sha1Hex(activity.passwordInput.getText().toString()));
            params.put("application_id", activity.getAndroidId());
            Log.e("params3", params.keySet().toString());
            return params;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
