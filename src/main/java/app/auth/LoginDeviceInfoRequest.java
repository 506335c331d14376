/*
 * Sends the device checks gathered on the login screen: the device info JSON, four check flags
 * each passed through Encryptor.encrypt, a sha1Hex hash over the plain flags and the Android ID,
 * the harmful-app list and the app version code. Volley calls getParams and getHeaders only when
 * it sends the request, so the activity, its Android ID and the session token in
 * SessionHelper.authState are read then, not at construction. A token must therefore be in place
 * before the request is queued.
 */
package app.auth;

import android.content.pm.PackageManager;
import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import util.crypto.Encryptor;

public class LoginDeviceInfoRequest extends StringRequest {

    public final LoginActivity activity;
    public final String harmfulApps;
    public final JSONObject deviceInfo;
    public final Boolean isEmulator;
    public final Boolean isRooted;
    public final Boolean basicIntegrity;
    public final Boolean ctcMatch;

    public LoginDeviceInfoRequest(LoginActivity activity, int method, String url, Response.Listener response,
                                  Response.ErrorListener error, JSONObject deviceInfo, Boolean isEmulator, Boolean isRooted, Boolean basicIntegrity, Boolean ctcMatch, String harmfulApps) {
        super(method, url, response, error);
        this.activity = activity;
        this.deviceInfo = deviceInfo;
        this.isEmulator = isEmulator;
        this.isRooted = isRooted;
        this.basicIntegrity = basicIntegrity;
        this.ctcMatch = ctcMatch;
        this.harmfulApps = harmfulApps;
    }

    @Override
    public Map<String, String> getParams() {
        // Falls back to "0" when the package manager cannot find the app's own package, so the
        // version key is always present.
        String versionCode = "0";
        try {
            versionCode = String.valueOf(activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        try {

            params.put("deviceInfo", deviceInfo.toString());
            // The flags are boxed Booleans, so a null one throws a NullPointerException here at
            // send time rather than in the constructor.
            params.put("isEmulator", Encryptor.encrypt(isEmulator.toString()));
            params.put("isRooted", Encryptor.encrypt(isRooted.toString()));
            params.put("basicIntegrity", Encryptor.encrypt(basicIntegrity.toString()));
            params.put("ctcMatch", Encryptor.encrypt(ctcMatch.toString()));
            // The hash input is the plain flag text in the order emulator, rooted, integrity, CTC
            // match, followed by the Android ID. For false, false, true, true and ID abc it is
            // "falsefalsetruetrueabc", so the server side must join the values in this same order.
            params.put("hash", activity.sha1Hex(isEmulator.toString()+isRooted+basicIntegrity+ctcMatch+activity.getAndroidId()));
            params.put("application_id", activity.getAndroidId());
            params.put("harmfullApps", harmfulApps);
            params.put("version", versionCode);

            Log.e("paramsDeviceP",params.toString());
            return params;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The token is read from shared session state at send time; if it is null, string joining
        // yields "Token null".
        headers.put("Authorization", "Token " + SessionHelper.authState.token);
        headers.put("User-agent", SessionHelper.createJwt(activity.getApplicationContext()));
        Log.d("LoginActivity", "Headers " + headers.keySet());
        return headers;
    }
}
