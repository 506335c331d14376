// Stand-in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage, not served by Maven
// Central): a path in the on-disk bucket of FirebaseStorage; the download URL is the https URL the backend replacement
// serves the stored copy at, or its file:// Uri when the bucket is not served.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) continue;
            if (childPath.length() > 0) childPath.append('/');
            childPath.append(part);
        }
        return new StorageReference(storage, childPath.toString());
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this, uri);
        task.start();
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(new FileNotFoundException("No object stored at " + path));
        if (storage.downloadBase == null) return Tasks.forResult(Uri.fromFile(file));
        Uri.Builder url = Uri.parse(storage.downloadBase).buildUpon();
        for (String part : path.split("/")) url.appendPath(part);
        return Tasks.forResult(url.build());
    }

    File file() {
        return new File(storage.bucketDir, path);
    }
}
