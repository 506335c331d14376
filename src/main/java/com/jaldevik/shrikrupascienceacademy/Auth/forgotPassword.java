/*
 * Runs a three-step password reset for a phone number on one screen. sendOtp posts the typed
 * number so the server sends a one-time code. verifyOtp posts that code and, if the server accepts
 * it, swaps the code panel for the new-password panel. resetPassword then posts the new password
 * and closes the screen. All three requests go through the InANutshell request queue, and each
 * listener parses a JSON reply whose boolean "error" decides the outcome. Meanwhile onCreate
 * starts the SMS retriever and, once it is running, registers a receiver that carries a
 * ForgotPasswordListener.
 */
package com.jaldevik.shrikrupascienceacademy.Auth;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.CustomViews.OtpEditText;
import com.jaldevik.shrikrupascienceacademy.R;
import com.hbb20.CountryCodePicker;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.wang.avi.AVLoadingIndicatorView;

import app.auth.ForgotPasswordListener;
import app.auth.ForgotPasswordRequest;
import app.auth.SendOtpRequest;
import app.auth.SmsBroadcastReceiver;
import app.session.BaseActivity;
import app.session.SessionHelper;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class forgotPassword extends BaseActivity {
     public Button verifyButton,sendOtpButton;
    public OtpEditText otpEditText;
    public EditText phoneEditText,newPasswordEditText;
    /**
     * otpDetails is shown first and passwordDetails only after verifyOtp gets a reply with "error"
     * false, which switches the two.
     */
    public ConstraintLayout otpDetails,passwordDetails;
    public CountryCodePicker countryCodePicker;
    public SmsBroadcastReceiver smsReceiver;

    /**
     * dialogView and loadingIndicator form the waiting overlay. Each time it is shown, it is later
     * cleared either by hideLoading or by finish().
     */
    public View dialogView;
    public AVLoadingIndicatorView loadingIndicator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        verifyButton = findViewById(R.id.btn_verify);
        otpEditText = findViewById(R.id.et_otp);
        phoneEditText = findViewById(R.id.edt_phone);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        // Binds the picker to the phone field. The field's text can contain spaces, which sendOtp
        // and verifyOtp strip before sending.
        countryCodePicker.setEditText_registeredCarrierNumber(phoneEditText);
        sendOtpButton = findViewById(R.id.sendOtp);
        loadingIndicator = findViewById(R.id.avi);
        dialogView = findViewById(R.id.dialog_view);
        otpDetails = findViewById(R.id.otpdetails);
        passwordDetails = findViewById(R.id.passowrd_details);
        // The visibility of both panels is set on every create, so the screen always starts on the
        // code step.
        otpDetails.setVisibility(View.VISIBLE);
        passwordDetails.setVisibility(View.GONE);
        newPasswordEditText=findViewById(R.id.edt_new_password);
        Button changePasswordButton=findViewById(R.id.btn_change_password);


        // Init Auto OTP Feature
        com.google.android.gms.auth.api.phone.SmsRetrieverClient client = SmsRetriever.getClient(this);
        // The receiver gets its listener only in registerSmsReceiver, after the retriever has
        // started.
        smsReceiver = new SmsBroadcastReceiver();
        sendOtpButton.setOnClickListener(forgotPassword.this::sendOtp);

        verifyButton.setOnClickListener(v -> {
            String otp = otpEditText.getText().toString();
            verifyOtp(otp);
        });

        // Both callbacks are attached with the main-thread executor, so registerSmsReceiver runs
        // on the UI thread.
        Task<Void> task = client.startSmsRetriever();
        // On failure nothing is registered, so the OTP has to be typed by hand.
        // Handle listening event trigger
        task.addOnSuccessListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, aVoid -> registerSmsReceiver(aVoid));
        // Handle listening event fail
        task.addOnFailureListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, e -> {
            // Failed to start retriever, inspect Exception for more details
        });

        changePasswordButton.setOnClickListener(forgotPassword.this::resetPassword);

    }
    /**
     * Uses INVISIBLE rather than GONE, so dialogView keeps its layout space while hidden.
     */
    public void hideLoading() {
        dialogView.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();
    }
    /**
     * Posts the typed code; getParams adds the space-free phone number and the Android id, built
     * the same way sendOtp builds them. A reply with "error" false moves to the password panel. A
     * reply with "error" true shows a toast and closes the screen. A reply that is not JSON or
     * lacks "error" throws inside the try and only hides the overlay, leaving the user on the code
     * panel to retry.
     */
    public final void verifyOtp(final String otp) {
        dialogView.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        final String verifyURL = "https://learning-portal.example/account/forgot_password_verify_otp/";
        StringRequest request = new StringRequest(Request.Method.POST, verifyURL, response -> {
            Log.e("ForgetPassword", "verify Response: " + response.toString());

            try {
                JSONObject jObj = new JSONObject(response);
                boolean error = jObj.getBoolean("error");

                // Check for error node in json
                if (!error) {
                    hideLoading();


                    otpDetails.setVisibility(View.GONE);
                    passwordDetails.setVisibility(View.VISIBLE);

                } else {
                    hideLoading();


                      FancyToast.makeText(getApplicationContext(), "Error :Not valid otp", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    finish();
                }
            } catch (Exception e) {
                // JSON error
                e.printStackTrace();
                android.util.Log.e("error_msg", e.toString());
                hideLoading();


            }

        }, error -> {
            Log.e("ForgetPassword", "Login Error: " + error.toString());
            hideLoading();


            String errorMessage="Error";
            // Only timeouts, connection and network errors, auth failures and server errors
            // produce a toast, and any other VolleyError just hides the overlay. NoConnectionError
            // is a NetworkError, so it is caught by the first branch before reaching the last one.
            if(error instanceof com.android.volley.TimeoutError || error instanceof com.android.volley.NoConnectionError){
                errorMessage="Timeout:"+"Can't connect to Server, Connection problem";
                FancyToast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }else if(error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.ServerError){
                errorMessage="Can't connect to Server, Connection problem";
                FancyToast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }else if (error instanceof NetworkError){
                errorMessage="NetworkError:"+"Can't connect to Server, Connection problem";
                FancyToast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", otp);
                params.put("username", phoneEditText.getText().toString().replace(" ", ""));
                params.put("application_id", getAndroidId());
                Log.e("params",params.keySet().toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The JWT from SessionHelper travels in the User-agent header, not as a body
                // field.
                headers.put("User-agent", SessionHelper.createJwt(getApplicationContext()));
                return headers;
            }
        };
        // Uses the same "verify account" tag as resetPassword's request.
        InANutshell.getInstance().addToRequestQueueWithTag(request,"verify account");
    }

    /**
     * Requests a code through SendOtpRequest, giving it the space-free number and the Android id.
     * A reply with "error" false only shows a success toast and leaves the send button hidden, so
     * another code cannot be requested here. Any reply with "error" true closes the screen: four
     * known server messages are shown as "Error :" plus the message, and anything else as a
     * generic error.
     */
    public void sendOtp(View view) {
        final String phone = phoneEditText.getText().toString();
        // The check uses the raw text, so a field holding only spaces passes it and is sent as an
        // empty number.
        if (!phone.isEmpty()) {
            // The button is hidden and made unclickable so repeated taps cannot queue more OTP
            // requests. Only a failed request or an unreadable reply restores it.
            sendOtpButton.setVisibility(View.INVISIBLE);
            sendOtpButton.setClickable(false);
            final String verify_url = "https://learning-portal.example/account/forgot_password/";
            String phone_no = phone.replace(" ", "");
            final String application_id = getAndroidId();

            Request<String> stringRequest = new SendOtpRequest(this, Request.Method.POST, verify_url, response -> {
                    Log.e("ForgetPassword", "verify Response: " + response.toString());

                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {

                            Toast toast = FancyToast.makeText(getApplicationContext(), "OTP sent to your phone number", Toast.LENGTH_LONG, FancyToast.SUCCESS, false);
                            toast.show();

                        } else {
                            // Matching is by substring, so the server text can carry extra words
                            // around these phrases and still reach its branch. A missing "message"
                            // throws JSONException and goes to the catch below, which restores the
                            // button instead of closing the screen.
                            String error_msg;
                            if (jObj.getString("message").contains("Mobile number is not valid!")) {

                                error_msg = "Error :" + jObj.getString("message");

                                FancyToast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                                finish();
                            } else if (jObj.getString("message").contains("Phone number already exist with another user")) {

                                error_msg = "Error :" + jObj.getString("message");

                                FancyToast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                                finish();
                            } else if (jObj.getString("message").contains("Too many tries")) {

                                error_msg = "Error :" + jObj.getString("message");

                                FancyToast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                                finish();
                            } else if (jObj.getString("message").contains("Data is not valid")) {

                                error_msg = "Error :" + jObj.getString("message");

                                FancyToast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                                finish();
                            } else {



                                error_msg = "Error : Something went wrong!";
                                FancyToast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                                finish();
                            }

                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        Log.e("error_msg", e.toString());
                        sendOtpButton.setVisibility(View.VISIBLE);
                        sendOtpButton.setClickable(true);
                    }
            }, error -> {
                    Log.e("ForgetPassword", "Login Error: " + error.toString());
                    // The button comes back so the user can ask again.
                    sendOtpButton.setVisibility(View.VISIBLE);
                    sendOtpButton.setClickable(true);
                    FancyToast.makeText(getApplicationContext(), "Can't connect to Server, Connection problem", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();



            }, phone_no, application_id);
            Log.e("requist", stringRequest.toString());
            InANutshell.getInstance().addToRequestQueueWithTag(stringRequest,"verify phone_number");
        } else {
            FancyToast.makeText(getApplicationContext(), "Error :Number is empty", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }

    /**
     * Sets the listener before registering, so any broadcast delivered after registration finds it
     * in place. The action string is the SMS retriever's SMS_RETRIEVED broadcast. The Void
     * argument only exists to match the task's success callback.
     */
    public void registerSmsReceiver(Void aVoid) {
        // Listen for the SMS retriever broadcast
        smsReceiver.listener = new ForgotPasswordListener(this);
        registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));
    }
    /**
     * Sends the new password through ForgotPasswordRequest. Any reply that parses shows a success
     * or error toast and then closes the screen, so the overlay is not hidden on those paths. An
     * empty field shows a toast and sends nothing.
     */
    public void resetPassword(View view) {
        if(!newPasswordEditText.getText().toString().isEmpty()) {
            String password=newPasswordEditText.getText().toString();
            dialogView.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            final String url = "https://learning-portal.example/account/forgot_password_reset_password/";
            ForgotPasswordRequest request = new ForgotPasswordRequest(this, Request.Method.POST, url, response -> {
                Log.e("ForgetPassword", "verify Response: " + response.toString());

                try {
                    Toast toast;
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        otpDetails.setVisibility(View.GONE);
                        passwordDetails.setVisibility(View.VISIBLE);
                        toast = FancyToast.makeText(getApplicationContext(), "New Password set successfully", Toast.LENGTH_LONG, FancyToast.SUCCESS, false);


                    } else {
                        toast = FancyToast.makeText(getApplicationContext(), "Error :Something went wrong", Toast.LENGTH_LONG, FancyToast.ERROR, false);

                    }
                    toast.show();
                    finish();
                } catch (Exception e) {
                    // JSON error
                    e.printStackTrace();
                    android.util.Log.e("error_msg", e.toString());
                    // As for a malformed OTP reply: the loading dialog goes and the user can try again.
                    hideLoading();


                }

            }, error -> {
                Log.e("ForgetPassword", "Login Error: " + error.toString());
                hideLoading();
                String errorMessage="Error";
                // Classifies errors the same way as verifyOtp: other VolleyError types only hide
                // the overlay.
                if(error instanceof com.android.volley.TimeoutError || error instanceof com.android.volley.NoConnectionError){
                    errorMessage="Timeout:"+"Can't connect to Server, Connection problem";
                    FancyToast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }else if(error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.ServerError){
                    errorMessage="Can't connect to Server, Connection problem";
                    FancyToast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }else if (error instanceof NetworkError){
                    errorMessage="NetworkError:"+"Can't connect to Server, Connection problem";
                    FancyToast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
            }, password);
            InANutshell.getInstance().addToRequestQueueWithTag(request,"verify account");
        }else{
            FancyToast.makeText(getApplicationContext(), "Error :Password is empty", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume so it is applied each time the screen returns to the foreground.
        // LAYOUT_FULLSCREEN lets content be laid out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

}
