/*
 * Runs the phone-verification step of sign-up. onCreate reads the registration fields from the
 * launching intent, starts the SMS retriever and at once calls sendOtp, which asks the server to
 * text a code to the phone. The verify button passes the field's text to verifyOtp. verifyOtp
 * posts every registration field plus the code, signs in with the returned user object and then
 * calls sendDeviceInfo. Network failures of both the OTP request and the register request go to
 * onConnectionError, which re-enables the verify button so the user can try again.
 */
package com.jaldevik.shrikrupascienceacademy.Auth;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.CustomViews.OtpEditText;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.auth.PhoneVerifyRequest;
import app.auth.SmsBroadcastReceiver;
import app.auth.VerifyDeviceInfoRequest;
import app.auth.VerifyListener;
import app.auth.VerifyRetryPolicy;
import app.auth.VerifyTimeoutPolicy;
import app.core.AppDatabase;
import app.session.BaseActivity;
import app.session.SessionHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of registration: sends an OTP to the phone RegisterActivity collected, then creates
 * the account with the code the user types (or the SMS retriever fills in) and signs in.
 */
public class VerifyActivity extends BaseActivity {
    /**
     * Prefix for every request, response and error logged by this screen.
     */
    public static final String TAG = VerifyActivity.class.getSimpleName();
    /**
     * Filled from the intent extras in onCreate and stays null for any extra the intent lacks.
     * verifyOtp sends all five to the server.
     */
    public String email, username, password, phoneNumber, countryCode;
    public OtpEditText otpInput;
    public Button verifyButton;
    /**
     * Created in onCreate but registered only after the retriever starts, so it receives nothing
     * before then.
     */
    public SmsBroadcastReceiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        email = getIntent().getStringExtra("email");
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        phoneNumber = getIntent().getStringExtra("phone_num");
        countryCode = getIntent().getStringExtra("country_code");
        TextView phoneView = findViewById(R.id.verify_phone);
        // Shows the code and the number separated by a space, e.g. "+91" and "9000000001" give
        // "+91 9000000001".
        phoneView.setText(countryCode + " " + phoneNumber);
        otpInput = findViewById(R.id.et_otp);
        verifyButton = findViewById(R.id.btn_verify);
        // The text is read at tap time, so whatever the field holds then, typed or filled in, is
        // what gets verified.
        verifyButton.setOnClickListener(v -> verifyOtp(otpInput.getText().toString()));

        // The receiver gets its listener and is registered only once the retriever has started.
        smsReceiver = new SmsBroadcastReceiver();
        // startSmsRetriever is asynchronous. If it never succeeds, the listener is never set and
        // the receiver never registered, and the code can only be typed.
        SmsRetriever.getClient(this).startSmsRetriever().addOnSuccessListener(aVoid -> {
            smsReceiver.listener = new VerifyListener(this);
            registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));
        });

        // Runs without waiting for the retriever, so the code may be sent before the receiver is
        // registered.
        sendOtp();
    }

    /**
     * Posts the phone number and the Android id. A reply whose "error" is false only shows a
     * toast; any other reply shows the server's message and closes the screen.
     */
    public void sendOtp() {
        PhoneVerifyRequest request = new PhoneVerifyRequest(this, Request.Method.POST, "https://learning-portal.example/account/verify_phone/",
                response -> {
                    Log.d(TAG, "verify_phone Response: " + response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (!jObj.getBoolean("error")) {
                            FancyToast.makeText(getApplicationContext(), "OTP sent to your phone number", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        } else {
                            // e.g. the phone is already registered: back to the form.
                            FancyToast.makeText(getApplicationContext(), "Error :" + jObj.getString("message"), Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON is only logged: no toast is shown and the
                        // screen stays open.
                        Log.e(TAG, e.toString());
                    }
                }, this::onConnectionError, phoneNumber, getAndroidId());
        request.setRetryPolicy(new VerifyRetryPolicy(this));
        // Queued on the app-wide request queue under a tag that names the request.
        InANutshell.getInstance().addToRequestQueueWithTag(request, "verify phone_number");
    }

    /**
     * Creates the account with the given OTP. A wrong code shows the server's message and keeps the
     * screen open for another try.
     */
    public void verifyOtp(String otp) {
        // Whitespace-only input counts as empty, so no request goes out for "   ".
        if (otp.trim().isEmpty()) {
            FancyToast.makeText(getApplicationContext(), "Error :OTP is empty", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            return;
        }
        // Blocks a second register request while one is in flight. The success callback and
        // onConnectionError both re-enable the button.
        verifyButton.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, "https://learning-portal.example/account/register/", response -> {
            Log.d(TAG, "register Response: " + response);
            // Re-enabled before parsing, so a malformed reply still leaves the button usable for
            // another try.
            verifyButton.setEnabled(true);
            try {
                JSONObject jObj = new JSONObject(response);
                if (!jObj.getBoolean("error")) {
                    // The session is set up from the returned user object first; device info is
                    // sent only after sign-in.
                    LoginActivity.signIn(this, jObj.getJSONObject("user"));
                    sendDeviceInfo();
                } else {
                    FancyToast.makeText(getApplicationContext(), "Error :" + jObj.getString("message"), Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }, this::onConnectionError) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("otp", otp.trim());
                // The account's username is the phone number. The name typed on the registration
                // form goes in as "name".
                params.put("username", phoneNumber);
                params.put("name", username);
                params.put("email", email);
                params.put("password", password);
                params.put("phone_num", phoneNumber);
                params.put("country_code", countryCode);
                params.put("application_id", getAndroidId());
                Bitmap avatar = SessionHelper.avatarBitmap;
                // The avatar is optional. PNG is lossless, so the quality value 100 has no effect.
                // Base64.DEFAULT breaks the encoded text into lines.
                if (avatar != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    params.put("avatar", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header value is built by SessionHelper.createJwt for every attempt of this
                // request.
                headers.put("User-agent", SessionHelper.createJwt(getApplicationContext()));
                return headers;
            }
        };
        request.setRetryPolicy(new VerifyTimeoutPolicy(this));
        InANutshell.getInstance().addToRequestQueueWithTag(request, "verify account");
    }

    /** As LoginActivity.sendDeviceInfo, for the account just made. */
    public void sendDeviceInfo() {
        // A local integrity record with four "false" values is written before the request, whether
        // or not the request later succeeds.
        new AppDatabase(getApplicationContext()).insertIntegrity("false", "false", "false", "false");
        // Both the response and the error are only logged, so a failure here leaves the sign-in in
        // place.
        VerifyDeviceInfoRequest request = new VerifyDeviceInfoRequest(this, Request.Method.POST, LoginActivity.DEVICE_INFO_URL,
                response -> Log.d(TAG, "device_info Response: " + response), error -> Log.e(TAG, "device_info Error: " + error),
                LoginActivity.deviceInfo(), false, false, false, false, "[]");
        InANutshell.getInstance().addToRequestQueueWithTag(request, "device info");
    }

    /**
     * Shared error callback for sendOtp and verifyOtp. It logs the Volley error, re-enables the
     * verify button and shows a generic connection toast.
     */
    public void onConnectionError(VolleyError error) {
        Log.e(TAG, "Error: " + error.toString());
        verifyButton.setEnabled(true);
        FancyToast.makeText(getApplicationContext(), "Can't connect to Server, Connection problem", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
    }
}
