// Stand-in for FirebaseApp (com.google.firebase:firebase-common; a real app needs a cloud project's keys): holds the
// application Context that the Firebase stand-ins (Storage) work with: the running process's Application.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            Context app = null;
            try {
                app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process: no Application is running.");
            }
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
