/*
 * Builds the Volley string request for a password reset. Volley calls getParams and getHeaders
 * when it sends the request, so the OTP and phone number come from the forgotPassword screen's
 * fields as they stand at that moment. The new password travels only as the value sha1Hex returns.
 */
package app.auth;

import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Auth.forgotPassword;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ForgotPasswordRequest extends StringRequest {

    public final forgotPassword forgotPassword;
    public final String newPassword;

    public ForgotPasswordRequest(forgotPassword forgotPassword, int method, String url, Response.Listener<String> response, Response.ErrorListener error, String newPassword) {
        super(method, url, response, error);

        this.forgotPassword = forgotPassword;
        this.newPassword = newPassword;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The User-agent header carries the value SessionHelper.createJwt builds from the
        // application context; no Authorization header is set.
        headers.put("User-agent", SessionHelper.createJwt(forgotPassword.getApplicationContext()));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // requireNonNull throws if the OTP field yields no text, and Volley is then left without a
        // body map.
        params.put("otp", Objects.requireNonNull(forgotPassword.otpEditText.getText()).toString());
        // Spaces are removed, so "98 765 43210" goes out as "9876543210".
        params.put("username", forgotPassword.phoneEditText.getText().toString().replace(" ", ""));
        params.put("application_id", forgotPassword.getAndroidId());
        try {
            // If sha1Hex throws, the trace is printed and new_password is left out, while the
            // other three keys are still sent.
            params.put("new_password", forgotPassword.sha1Hex(newPassword));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("params",params.keySet().toString());
        return params;
    }
}
