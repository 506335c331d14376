// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served by Maven Central): the bucket is a
// folder under the app's files dir (the temp dir when no app Context can be had); uploaded files are copied there.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File bucketDir;

    private FirebaseStorage(File bucketDir) {
        this.bucketDir = bucketDir;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            File base;
            try {
                base = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
            } catch (IllegalStateException e) {
                base = new File(System.getProperty("java.io.tmpdir"));
            }
            instance = new FirebaseStorage(new File(base, "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
