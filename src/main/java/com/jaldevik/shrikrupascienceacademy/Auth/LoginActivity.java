/*
 * Signs a user in with a phone number and password through a Volley POST, then stores the returned
 * user and opens MainActivity. onCreate skips the form when the logged-in preference is set. login
 * validates the input, disables the button and queues the request. onLoginResponse and
 * onLoginError each re-enable the button. A successful reply passes through signIn, which writes
 * the database row, the in-memory session and the preference, and then a device report is queued.
 * signIn, deviceInfo and openMain are static and act on the Activity they are given.
 */
package com.jaldevik.shrikrupascienceacademy.Auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.auth.LoginDeviceInfoRequest;
import app.auth.LoginRequest;
import app.auth.LoginRetryPolicy;
import app.core.AppDatabase;
import app.core.PreferencesManager;
import app.session.BaseActivity;
import app.session.SessionHelper;
import app.user.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in by phone number and password. A user who is already logged in goes straight on to
 * MainActivity.
 */
public class LoginActivity extends BaseActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();
    public static final String LOGIN_URL = "https://learning-portal.example/account/login/";
    public static final String DEVICE_INFO_URL = "https://learning-portal.example/account/device_info/";
    public EditText phoneInput, passwordInput;
    public Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before setContentView, so a returning user never sees the form. The
        // return keeps the view lookups below from running without a layout.
        if (new PreferencesManager(getApplicationContext()).isLoggedIn()) {
            openMain(this);
            return;
        }
        setContentView(R.layout.activity_login);
        phoneInput = findViewById(R.id.edt_phone);
        passwordInput = findViewById(R.id.edt_password);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this::login);
        findViewById(R.id.btn_register).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        findViewById(R.id.btn_forgot_password).setOnClickListener(v -> startActivity(new Intent(this, forgotPassword.class)));
    }

    public void login(View view) {
        // The phone is trimmed but the password is not, so a password made only of spaces passes
        // this check.
        if (phoneInput.getText().toString().trim().isEmpty() || passwordInput.getText().toString().isEmpty()) {
            FancyToast.makeText(getApplicationContext(), "Please Enter all details!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            return;
        }
        hideKeyboard(this);
        // The button stays disabled until a reply or an error arrives, so repeated taps don't
        // queue duplicate logins; both callbacks turn it back on.
        loginButton.setEnabled(false);
        LoginRequest request = new LoginRequest(this, Request.Method.POST, LOGIN_URL,
                this::onLoginResponse, this::onLoginError);
        request.setRetryPolicy(new LoginRetryPolicy(this));
        InANutshell.getInstance().addToRequestQueueWithTag(request, "login");
    }

    public void onLoginResponse(String response) {
        Log.d(TAG, "Login Response: " + response);
        loginButton.setEnabled(true);
        try {
            JSONObject jObj = new JSONObject(response);
            // getBoolean throws JSONException when "error" is missing, which falls to the catch
            // below and shows the generic toast.
            if (jObj.getBoolean("error")) {
                // e.g. "Invalid phone number or password": the user stays on this screen.
                FancyToast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            } else {
                // signIn finishes this activity, but finish only schedules the teardown, so
                // sendDeviceInfo still runs right after it.
                signIn(this, jObj.getJSONObject("user"));
                sendDeviceInfo();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            FancyToast.makeText(getApplicationContext(), "Error : Something went wrong!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }

    public void onLoginError(VolleyError error) {
        Log.e(TAG, "Login Error: " + error.toString());
        loginButton.setEnabled(true);
        FancyToast.makeText(getApplicationContext(), "Can't connect to Server, Connection problem", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
    }

    /**
     * Stores the user of a login or register reply as the only row of users1, makes it the session
     * user, sets the logged-in preference and opens MainActivity.
     */
    public static void signIn(Activity activity, JSONObject user) {
        UserProfile userProfile = new UserProfile();
        // optString returns "" for a missing key, so absent fields are stored as empty strings
        // rather than null.
        userProfile.id = user.optString("id");
        userProfile.username = user.optString("username");
        userProfile.email = user.optString("email");
        userProfile.token = user.optString("token");
        userProfile.createdAt = user.optString("created_at");
        userProfile.userBio = user.optString("user_bio");
        userProfile.phoneNo = user.optString("phone_no");
        userProfile.countryCode = user.optString("country_code");
        userProfile.channelId = user.optString("channel_id");
        userProfile.avatar = user.optString("avatar");
        userProfile.isAuthor = user.optString("is_author");
        userProfile.isInstituteOwner = user.optString("is_institute_owner");
        userProfile.isEmailVerify = user.optString("is_email_verify");
        userProfile.firebaseToken = user.optString("firebase_token");
        userProfile.applicationId = user.optString("application_id");
        AppDatabase database = new AppDatabase(activity.getApplicationContext());
        // Deleting first keeps a single user row, so logging in as someone else replaces the
        // previous user.
        database.deleteAllUsers();
        database.insertUser(userProfile);
        // Setting the session here lets code that reads SessionHelper.authState see the new user
        // and token without reading the database.
        SessionHelper.authState = userProfile;
        // This is the flag onCreate checks, so later launches go straight to MainActivity.
        new PreferencesManager(activity.getApplicationContext()).setLoggedIn(true);
        openMain(activity);
    }

    /**
     * Keeps the device's integrity flags in table_integrity (read by the course player's checks) and reports them
     * with the device's details. No SafetyNet attestation can be had here, so its verdicts (basic integrity, CTS
     * profile match) count as failed; nothing checks for root or an emulator, and no harmful apps are listed.
     */
    public void sendDeviceInfo() {
        // The local flags are written before the request is queued, so they exist even if the
        // report fails.
        new AppDatabase(getApplicationContext()).insertIntegrity("false", "false", "false", "false");
        LoginDeviceInfoRequest request = new LoginDeviceInfoRequest(this, Request.Method.POST, DEVICE_INFO_URL,
                response -> Log.d(TAG, "device_info Response: " + response), error -> Log.e(TAG, "device_info Error: " + error),
                deviceInfo(), false, false, false, false, "[]");
        InANutshell.getInstance().addToRequestQueueWithTag(request, "device info");
    }

    /** The device's maker, model and Android version, sent with the integrity flags. */
    public static JSONObject deviceInfo() {
        JSONObject info = new JSONObject();
        try {
            // If a put throws, the keys already added stay and the rest are skipped, and the
            // partial object is still sent.
            info.put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL).put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException ignored) {
        }
        return info;
    }

    public static void openMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back in
        // MainActivity leaves the app instead of returning to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
