/*
 * Builds a Volley string request that asks for a one-time password by posting a phone number and
 * an application id as form fields. Its User-agent header comes from SessionHelper.createJwt,
 * using the application context of the forgotPassword screen it holds. Volley calls getHeaders and
 * getParams when it sends the request, so both are built fresh from the fields stored here.
 */
package app.auth;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Auth.forgotPassword;

import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class SendOtpRequest extends StringRequest {

    public final forgotPassword forgotPassword;
    public final String phoneNo;
    public final String applicationId;

    public SendOtpRequest(forgotPassword forgotPassword, int method, String url, Response.Listener<String> response, Response.ErrorListener error, String phoneNo, String applicationId) {
        super(method, url, response, error);

        this.forgotPassword = forgotPassword;
        this.phoneNo = phoneNo;
        this.applicationId = applicationId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-agent", SessionHelper.createJwt(forgotPassword.getApplicationContext()));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username", phoneNo);
        params.put("application_id", applicationId);
        // Only the field names are logged, so the phone number stays out of the log.
        Log.e("params", params.keySet().toString());
        return params;
    }
}
