/*
 * Keeps process-wide session state in static fields and builds network access on top of it.
 * createJwt signs a short-lived HS256 token with a key derived from the app's signing certificate.
 * getAuthHeaders, checkForUpdate and createStreamDataSource send that token in the User-agent
 * slot, adding the signed-in user's token from authState where needed. handleUpdateResponse parses
 * the update-check reply and may show a dialog that points to the store page. logout wipes the
 * local database and preferences, signs out of Firebase and restarts at the login screen.
 */
package app.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.firebase.auth.FirebaseAuth;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.course.model.CourseDetail;
import app.user.model.UserProfile;
import com.android.volley.Request;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.StringWriter;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import javax.crypto.spec.SecretKeySpec;

import org.jose4j.json.JsonUtil;

import org.json.JSONObject;

public class SessionHelper {
    public static String zoomSdkToken = "";
    public static com.tonyodev.fetch2.Fetch downloadClient;
    public static boolean isOnline = true;
    public static int retryCount = 0;
    /**
     * The signed-in user's profile. createJwt adds its token only when this is set, but
     * getAuthHeaders and the stream listener dereference it directly, so they require a signed-in
     * user.
     */
    public static UserProfile authState;
    public static CourseDetail currentCourse;
    public static String nextVideosPageUrl = null;
    public static Bitmap avatarBitmap = null;

    public SessionHelper() {
    }

    public static void logout(Context context) {
        context.deleteDatabase("android_api");
        context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE).edit().clear().commit(); // the app's open preferences too, so no later write brings the login back
        // From API 24 the preferences file itself is deleted; older releases can only clear its
        // entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("InANutshell");
        } else {
            context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE).edit().clear().commit();
        }
        // A sign-out failure is swallowed so that the toast and the navigation still run.
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception ignored) {
        }
        FancyToast.makeText(context, "You are logged out from these device!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK removes the
        // existing activities, so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns a compact JWS string, or null if any step throws, because every exception is logged
     * and token keeps its initial value.
     */
    public static String createJwt(Context context) {
        String token = null;
        try {
            byte[] secret = null;
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills in packageInfo.signatures.
            @SuppressLint("WrongConstant") PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
            Signature[] signatures = packageInfo.signatures;
            int l = signatures.length;

            // Every pass overwrites secret, so the key comes from the last certificate in the
            // array. With no signatures, secret stays null, the key constructor throws, and the
            // method returns null.
            for (int i = 0; i < l; ++i) {
                Signature signature = signatures[i];
                secret = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            }

            // The 32-byte SHA-256 digest becomes the HMAC key used for the HS256 signature below.
            SecretKeySpec key = new SecretKeySpec(secret, 0, secret.length, "AES");


            // A LinkedHashMap keeps insertion order, so the claims serialize in the order they are
            // added.
            Map<String, Object> claims = new LinkedHashMap();
            String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            claims.put("iss", deviceId);
            claims.put("aud", "EXAMPLE_SERVER");
            long issuedAt = System.currentTimeMillis() / 1000L;
            // 3 × 60 = 180 seconds, so exp falls three minutes after issuedAt.
            long validity = (long) ((float) 3 * 60.0F);
            long exp = issuedAt + validity;
            // Guard against overflow when adding the validity period
            if (((issuedAt ^ exp) & (validity ^ exp)) < 0L) {
                throw new ArithmeticException("long overflow adding: " + issuedAt + " + " + validity + " = " + exp);
            }
            claims.put("exp", exp);
            SecureRandom random = new SecureRandom();
            // Sixteen random bytes, base64url-encoded to 22 characters, give each token an ID that
            // is unlikely to repeat.
            byte[] randomBytes = new byte[16];
            random.nextBytes(randomBytes);

            String encodedBase64 = org.jose4j.base64url.Base64Url.encode(randomBytes);
            claims.put("jti", encodedBase64);
            // iat reads the clock a second time, so it can be later than the issuedAt used for exp
            // if the second ticks between the two reads.
            claims.put("iat", System.currentTimeMillis() / 1000L);
            claims.put("sub", "Organisation");

            TimeZone tz = TimeZone.getDefault();
            claims.put("time_zone", tz.getID());

            claims.put("organization_id", "YOUR_ORGANIZATION_ID");
            // Dots in the system http.agent property become hyphens. requireNonNull throws if the
            // property is unset, and the outer catch then yields a null token.
            String userAgent = Objects.requireNonNull(System.getProperty("http.agent")).replace(".", "-");
            claims.put("user-agent", userAgent);

            org.jose4j.jws.JsonWebSignature builder = new org.jose4j.jws.JsonWebSignature();
            builder.setPayload(JsonUtil.toJson(claims));

            builder.setKey(key);
            builder.setHeader("kid", "RELEASE");
            builder.setHeader("OrganizationId", "YOUR_ORGANIZATION_ID");
            // The user's session token goes into the JWS header only when someone is signed in.
            if (authState != null) {
                String userToken = authState.token;
                builder.setHeader("token", userToken);
            }
            builder.setAlgorithmHeaderValue("HS256");
            try {
                // Serializing computes the HMAC-SHA256 signature over header and payload and joins
                // the three base64url parts with dots.
                token = builder.getCompactSerialization();
            } catch (org.jose4j.lang.JoseException e) {
                Log.e("jwtError", e + "-jwt");
            }
        } catch (Exception e) {
            Log.e("privateKeyError", e + " ppe");
            e.printStackTrace();
        }

        return token;
    }


    /**
     * Posts to the update endpoint with only the signed token as a header. The reply goes to
     * handleUpdateResponse, and network errors are dropped.
     */
    public static void checkForUpdate(Context context) {
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.example/account/get_update_details/", data -> {
            handleUpdateResponse(context, data);
        }, IgnoreErrorListener.INSTANCE)
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the three-minute token is
                // minted at that moment rather than when the request is queued.
                headers.put("User-agent", createJwt(context));
                Log.d("TAG", "Headers " + headers.keySet());
                return headers;
            }
        };
        InANutshell.getInstance().addToRequestQueueWithTag(request, "");
    }

    // Shows an update dialog when the server reports a newer version
    public static void handleUpdateResponse(Context context, String data) {
        Log.e("response_license_data", "data:" + data);
        try {
            JSONObject responseObject = new JSONObject(data);
            // get returns the raw value, so this passes only when the server sends error as the
            // string "false"; a JSON boolean false fails equals.
            if (responseObject.get("error").equals("false")) {
                int updateVersion = responseObject.getInt("version_code");
                String importance = responseObject.getString("importance");
                String updateNote = responseObject.getString("change_log");
                int flexibilityDays = responseObject.getInt("flexibility_days");
                String updateOn = responseObject.getString("update_on");
                // daysAllow is the grace period before the dialog shows: a third of
                // flexibilityDays for medium importance, half for low, and zero for anything else.
                // With flexibilityDays = 30, medium gives 10 and low gives 15, using integer
                // division.
                int daysAllow = (importance.equals("medium")) ? flexibilityDays / 3 :
                                (importance.equals("low")) ? flexibilityDays / 2 : 0;

                // If date parsing fails, days_off stays 0, so the dialog can appear only when
                // daysAllow is also 0.
                int days_off = 0;
                try {
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date fromDate = myFormat.parse(updateOn);
                    Date today = new Date();
                    // Today is formatted and parsed again to drop the time of day, so both dates
                    // are local midnights and the difference counts whole days.
                    Date toDate = myFormat.parse(new SimpleDateFormat("yyyy-MM-dd").format(today));
                    long diff = toDate.getTime() - fromDate.getTime();
                    Log.e("days_off", toDate.getTime() + " " + fromDate.getTime());
                    // Dividing by 86,400,000 ms truncates. An update_on two days before today
                    // gives 172,800,000 ms, which is 2 days. A future update_on gives a negative
                    // count.
                    days_off = (int) (diff / (1000 * 60 * 60 * 24));
                } catch (Exception e) {
                    Log.e("err", e.toString());
                }
                Log.e("days_off", days_off + " " + daysAllow);

                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;
                    // The dialog appears only when the installed version is older than the
                    // server's and the grace period has passed.
                    if (versionCode < updateVersion && days_off >= daysAllow) {
                        com.yarolegovich.lovelydialog.LovelyStandardDialog dialogBuilder = new com.yarolegovich.lovelydialog.LovelyStandardDialog(context);
                        dialogBuilder.setTopColorRes(R.color.colorPrimaryBackground);
                        dialogBuilder.setIcon(R.drawable.app_icon);
                        dialogBuilder.setTitle("New Update Available");
                        dialogBuilder.setMessage(updateNote);
                        dialogBuilder.setPositiveButton("UPDATE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The market scheme opens the store app. If no app handles it,
                                    // the catch opens the web store page instead.
                                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                    Intent updateIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        context.startActivity(updateIntent);
                                    } catch (ActivityNotFoundException e) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                    }
                                }
                            });
                        dialogBuilder.setNegativeButton("Cancel", new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) { }
                            }
                        );
                        Dialog dialog = dialogBuilder.create();
                        // The count is copied into an effectively final local so the anonymous
                        // listener can capture it.
                        int finalDays_off = days_off;
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Once days_off exceeds flexibilityDays, any dismissal closes this
                                // activity and the activities below it with the same affinity,
                                // which blocks use until the app is updated. This requires context
                                // to be an Activity. Before that point the dialog just closes.
                                if (finalDays_off > flexibilityDays) {
                                    ((Activity) context).finishAffinity();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception ex) {
            Log.e("err", ex.toString());
        }
    }


    /**
     * Sends a freshly signed token under User-agent and the user's session token under
     * Authorization. authState must be set, or this throws a NullPointerException.
     */
    public static Map<String, String> getAuthHeaders(Context context)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-agent", createJwt(context));
        headers.put("Authorization", "Token " + authState.token);
        Log.d("TAG", "Headers " + headers.keySet());
        return headers;
    }

    public static HttpDataSource createStreamDataSource(Context context) {

        // The signed token becomes the user agent once, when the source is built, so its exp claim
        // is fixed at creation. The boolean allows cross-protocol redirects, and null means no
        // default request properties.
        DefaultHttpDataSource dataSource = new DefaultHttpDataSource(createJwt(context), DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true, null);
        dataSource.addTransferListener(new TransferListener() {
            @Override
            public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }

            @Override
            public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }

            @Override
            public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
            }

            @Override
            public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                try {
                    Log.e("dataEnd", dataSpec.uri.toString());
                    // After each transfer, the Authorization header is set for later requests if
                    // the finished URL contains get_video_key, course_stream or stream. Otherwise
                    // all extra request properties are cleared, so the header depends on what the
                    // previous transfer on this source fetched.
                    if (dataSpec.uri.toString().contains("get_video_key") ||
                            dataSpec.uri.toString().contains("course_stream") ||
                                dataSpec.uri.toString().contains("stream")) {
                        Log.e("dataEnd", dataSpec.uri.toString());
                        dataSource.setRequestProperty("Authorization", "Token " + authState.token);
                    } else {
                        dataSource.clearAllRequestProperties();
                    }
                } catch (Exception ex) {
                    // Failures here, such as a null authState, are only logged, so the transfer
                    // itself is unaffected.
                    Log.e("dataEnd", ex.toString());
                }
            }
        });

        return dataSource;
    }

}
