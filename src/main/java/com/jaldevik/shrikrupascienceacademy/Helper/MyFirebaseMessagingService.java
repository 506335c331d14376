/*
 * Handles Firebase Cloud Messaging events. Each incoming message is shown as a high-importance
 * notification that opens LoginActivity. Each new registration token is saved in preferences and,
 * when a session exists, posted to the backend. onTokenUpdated and the request's error callback
 * rely on the preferences field that onNewToken sets before it sends the request.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.core.PreferencesManager;
import app.core.TokenRequest;
import app.session.SessionHelper;
import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Set only in onNewToken; onTokenUpdated and the token request's error callback read it.
     */
    public PreferencesManager preferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once; CLEAR_TOP removes activities above an
        // existing LoginActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "nutshell");
        notificationBuilder.setSmallIcon(R.drawable.logo);
        // A data-only message has no notification payload, so requireNonNull throws here and
        // nothing is shown.
        notificationBuilder.setContentTitle(Objects.requireNonNull(remoteMessage.getNotification()).getTitle());
        notificationBuilder.setContentText(remoteMessage.getNotification().getBody());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later need a channel; creating it again on each message with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("nutshell", "Nutshell Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 means each new message replaces the previous notification.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());


    }

    /**
     * After the server accepts the token, the stored value is overwritten with "updated" in place
     * of the token itself.
     */
    public void onTokenUpdated(String response) {
        Log.d(InANutshell.TAG, "Login Response " + response);
        preferences.editor.putString("FirebaseMessagingToken", "updated");
        preferences.editor.commit();
    }

    @Override
    public void onNewToken(String token) {
        Log.d(InANutshell.TAG, "Refreshed token: " + token);

        preferences = new PreferencesManager(getApplicationContext());
        preferences.editor.putString("FirebaseMessagingToken", token);
        preferences.editor.commit();


        try {
            // Without a signed-in session the token is kept only in preferences.
            if (SessionHelper.authState != null) {
                TokenRequest request = new TokenRequest(this, Request.Method.POST, "https://backend.example/account/update_token/", this::onTokenUpdated, error -> {
                    Log.e("error", error.toString());
                    preferences.clearFirebaseToken(null);
                }, token);
                InANutshell.getInstance().addToRequestQueue(request);
            }

        } catch (Exception e) {
        }
    }
}
