package com.jaldevik.shrikrupascienceacademy.Helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.app.core.helper.AppConstants;
import app.core.PreferencesManager;
import app.core.TokenRequest;
import app.session.SessionHelper;
import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import e.h.e.j_2;

import f.c.b.p_2;
import f.k.c.v.r_2;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public PreferencesManager preferences;

    @Override
    public void onMessageReceived(r_2 remoteMessage) {

        super.onMessageReceived(remoteMessage);

        Log.d("msg", "onMessageReceived: " + remoteMessage.Z1().get("message"));

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        j_2 notificationBuilder = new j_2(this, "nutshell");
        notificationBuilder.z.icon = R.drawable.logo;
        notificationBuilder.e(Objects.requireNonNull(remoteMessage.a2()).a);
        notificationBuilder.d(remoteMessage.a2().b);
        // 16: auto-cancel flag
        notificationBuilder.g(16, true);
        notificationBuilder.f = pendingIntent;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel logo = new NotificationChannel("nutshell", "Nutshell Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(logo);
        }
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.b());


    }

    public void onLoginResponse(String response) {
        Log.d(AppConstants.TAG, "Login Response " + response);
        preferences.editor.putString("FirebaseMessagingToken", "updated");
        preferences.editor.commit();
    }

    @Override
    public void onNewToken(String s) {
        Log.d(AppConstants.TAG, "Refreshed token: " + s);

        preferences = new PreferencesManager(getApplicationContext());
        preferences.editor.putString("FirebaseMessagingToken", s);
        preferences.editor.commit();


        try {
            if (SessionHelper.currentUser != null) {
                TokenRequest request = new TokenRequest(this, 1, "https://backend.example/account/update_token/", (p_2.b<String>) this::onLoginResponse, error -> {
                    Log.e("error", error.toString());
                    preferences.setTokenStatus(null);
                }, s);
                InANutshell.getInstance().enqueueRequest(request);
            }

        } catch (Exception e) {
        }
    }
}
