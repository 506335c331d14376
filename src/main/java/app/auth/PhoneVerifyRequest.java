/*
 * Builds the Volley request that starts phone verification. The phone number and device ID are
 * fixed when the request is constructed, while the country code is read from VerifyActivity only
 * when Volley builds the body. All three are form parameters.
 */
package app.auth;

import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Auth.VerifyActivity;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class PhoneVerifyRequest extends StringRequest {

    public final VerifyActivity activity;
    public final String phoneNumber;
    public final String deviceId;

    public PhoneVerifyRequest(VerifyActivity activity, int method, String url, Response.Listener<String> response, Response.ErrorListener error, String phoneNumber, String deviceId) {
        super(method, url, response, error);

        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.deviceId = deviceId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // The User-agent header carries SessionHelper.createJwt's value for the activity's
        // application context.
        headers.put("User-agent", SessionHelper.createJwt(activity.getApplicationContext()));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Spaces are stripped, so "98 765 43210" becomes "9876543210"; the country code is sent
        // exactly as the activity holds it when the body is built.
        params.put("phone_no", phoneNumber.replace(" ", ""));
        params.put("country_code", activity.countryCode);
        params.put("deviceId",deviceId);
        Log.e("params",params.toString());
        return params;
    }
}
