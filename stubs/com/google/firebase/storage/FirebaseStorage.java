// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served by Maven Central): the bucket is a
// folder, uploaded files are copied there. With -Dbackend.files set it is the "storage" folder the backend replacement
// serves over HTTPS (download URLs https://storage.example/storage/<path>, as Firebase gives https URLs); otherwise a
// folder under the app's files dir (the temp dir when no app Context can be had), with file:// download URLs.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File bucketDir;
    final String downloadBase;

    private FirebaseStorage(File bucketDir, String downloadBase) {
        this.bucketDir = bucketDir;
        this.downloadBase = downloadBase;
    }

    public static synchronized FirebaseStorage getInstance() {
        String served = System.getProperty("backend.files");
        if (instance == null && served != null) instance = new FirebaseStorage(new File(served, "storage"), "https://storage.example/storage/");
        if (instance == null) {
            File base;
            try {
                base = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
            } catch (IllegalStateException e) {
                base = new File(System.getProperty("java.io.tmpdir"));
            }
            instance = new FirebaseStorage(new File(base, "firebase-storage"), null);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
