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

import app.course.model.CourseDetail;
import app.user.model.UserProfile;
import f.k.a.b.p1.g0;
import f.k.a.b.p1.m_2;
import f.k.a.b.p1.p_2;
import f.k.a.b.p1.u;
import f.k.a.b.p1.z;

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

import o.b.c.b.a.e_2;

import org.json.JSONObject;

public class SessionHelper {
    public static String defaultValue = "";
    public static f.u.a.d_2 sessionClient;
    public static boolean enabled = true;
    public static int retryCount = 0;
    public static UserProfile authState;
    public static CourseDetail localStore;
    public static String authToken = null;
    public static Bitmap logoBitmap = null;

    public SessionHelper() {
    }

    public static void logout(Context context) {
        context.deleteDatabase("android_api");
        if (Build.VERSION.SDK_INT >= 24) {
            context.deleteSharedPreferences("InANutshell");
        } else {
            context.getSharedPreferences("InANutshell", 0).edit().clear().commit();
        }
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception ignored) {
        }
        f.q.a.a.a.a(context, "You are logged out from these device!", 1, 4, false).show();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(268468224);
        context.startActivity(intent);
    }

    public static String createJwt(Context context) {
        String token = null;
        try {
            byte[] secret = null;
            @SuppressLint("WrongConstant") PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
            Signature[] signatures = packageInfo.signatures;
            int l = signatures.length;

            for (int i = 0; i < l; ++i) {
                Signature signature = signatures[i];
                secret = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            }

            SecretKeySpec key = new SecretKeySpec(secret, 0, secret.length, "AES");


            Map<String, Object> claims = new LinkedHashMap();
            String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            claims.put("iss", deviceId);
            claims.put("aud", "EXAMPLE_SERVER");
            long issuedAt = System.currentTimeMillis() / 1000L;
            long validity = (long) ((float) 3 * 60.0F);
            long exp = issuedAt + validity;
            // Guard against overflow when adding the validity period
            if (((issuedAt ^ exp) & (validity ^ exp)) < 0L) {
                throw new ArithmeticException("long overflow adding: " + issuedAt + " + " + validity + " = " + exp);
            }
            claims.put("exp", exp);
            SecureRandom random = new SecureRandom();
            byte[] randomBytes = new byte[16];
            random.nextBytes(randomBytes);
            o.b.a.b.a.a.a.a.a codec = new o.b.a.b.a.a.a.a.a(-1, null, true);

            String encodedBase64 = codec.d(randomBytes);
            claims.put("jti", encodedBase64);
            claims.put("iat", System.currentTimeMillis() / 1000L);
            claims.put("sub", "Organisation");

            TimeZone tz = TimeZone.getDefault();
            claims.put("time_zone", tz.getID());

            claims.put("organization_id", "YOUR_ORGANIZATION_ID");
            String userAgent = Objects.requireNonNull(System.getProperty("http.agent")).replace(".", "-");
            claims.put("user-agent", userAgent);

            o.b.g.d_2 builder = new o.b.g.d_2();
            StringWriter writer = new StringWriter();
            try {
                e_2.n(claims, writer);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            String claimJsonString = writer.toString();
            builder.h = e_2.e(claimJsonString, builder.i);

            Key previousKey = builder.d;
            if (previousKey != null) {
                key.equals(previousKey);
            }
            builder.d = key;
            addHeader(builder.b, "kid", "RELEASE");
            addHeader(builder.b, "OrganizationId", "YOUR_ORGANIZATION_ID");
            if (authState != null) {
                String userToken = authState.token;
                addHeader(builder.b, "token", userToken);
            }
            o.b.h.a header = builder.b;
            addHeader(header, "alg", "HS256");
            try {
                token = builder.a();
            } catch (o.b.j.d_2 e) {
                Log.e("jwtError", e + "-jwt");
            }
        } catch (Exception e) {
            Log.e("privateKeyError", e + " ppe");
            e.printStackTrace();
        }

        return token;
    }


    public static void checkForUpdate(Context context) {
        f.c.b.w.h_2 request = new f.c.b.w.h_2(1, "https://api.example/account/get_update_details/", data -> {
            handleUpdateResponse(context, data);
        }, IgnoreErrorListener.INSTANCE)
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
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
            if (responseObject.get("error").equals("false")) {
                int updateVersion = responseObject.getInt("version_code");
                String importance = responseObject.getString("importance");
                String updateNote = responseObject.getString("change_log");
                int flexibilityDays = responseObject.getInt("flexibility_days");
                String updateOn = responseObject.getString("update_on");
                int daysAllow = (importance.equals("medium")) ? flexibilityDays / 3 :
                                (importance.equals("low")) ? flexibilityDays / 2 : 0;

                int days_off = 0;
                try {
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-mm-dd");
                    Date fromDate = myFormat.parse(updateOn);
                    Date today = new Date();
                    Date toDate = myFormat.parse(new SimpleDateFormat("yyyy-mm-dd").format(today));
                    long diff = toDate.getTime() - fromDate.getTime();
                    Log.e("days_off", toDate.getTime() + " " + fromDate.getTime());
                    days_off = (int) (diff / (1000 * 60 * 60 * 24));
                } catch (Exception e) {
                    Log.e("err", e.toString());
                }
                Log.e("days_off", days_off + " " + daysAllow);

                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;
                    if (versionCode < updateVersion && days_off >= daysAllow) {
                        f.x.a.c dialogBuilder = new f.x.a.c(context);
                        dialogBuilder.f(R.color.colorPrimaryBackground);
                        dialogBuilder.d(R.drawable.app_icon);
                        dialogBuilder.e_4.setVisibility(View.VISIBLE);
                        dialogBuilder.e_4.setText("New Update Available");
                        dialogBuilder.e(updateNote);
                        dialogBuilder.h("UPDATE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                        dialogBuilder.g("Cancel", new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) { }
                            }
                        );
                        Dialog dialog = dialogBuilder.a_4;
                        int finalDays_off = days_off;
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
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


    public static Map<String, String> getAuthHeaders(Context context)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-agent", createJwt(context));
        headers.put("Authorization", "Token " + authState.token);
        Log.d("TAG", "Headers " + headers.keySet());
        return headers;
    }

    private static void addHeader(o.b.h.a header, String name, String value) {
        header.b.put(name, value);
        header.c = null;
        header.d = null;
    }

    public static z createStreamRequest(Context context) {

        u dataSource = new u(createJwt(context), 8000, 8000, true, null);
        dataSource.a(new g0() {
            @Override
            public void a(m_2 source, p_2 dataSpec, boolean isNetwork) {
            }

            @Override
            public void b(m_2 source, p_2 dataSpec, boolean isNetwork) {
            }

            @Override
            public void f(m_2 source, p_2 dataSpec, boolean isNetwork, int bytesTransferred) {
            }

            @Override
            public void h(m_2 source, p_2 dataSpec, boolean isNetwork) {
                try {
                    Log.e("dataEnd", dataSpec.a_4.toString());
                    if (dataSpec.a_4.toString().contains("get_video_key") ||
                            dataSpec.a_4.toString().contains("course_stream") ||
                                dataSpec.a_4.toString().contains("stream")) {
                        Log.e("dataEnd", dataSpec.a_4.toString());
                        dataSource.n("Authorization", "Token " + authState.token);
                    } else {
                        z.d_2 properties = dataSource.j;
                        synchronized (properties) {
                            properties.b = null;
                            properties.a.clear();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("dataEnd", ex.toString());
                }
            }
        });

        return dataSource;
    }

}
