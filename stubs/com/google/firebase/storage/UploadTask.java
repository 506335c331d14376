// Stand-in for Firebase Storage's UploadTask (com.google.firebase:firebase-storage, not served by Maven Central):
// copies the bytes of a file:// or content:// Uri into the on-disk bucket on a background thread, reporting the
// bytes copied so far.
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final ExecutorService UPLOADS = Executors.newCachedThreadPool();
    private final StorageReference reference;
    private final Uri uri;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        this.uri = uri;
    }

    void start() {
        UPLOADS.execute(this::upload);
    }

    private void upload() {
        File target = reference.file();
        File partial = new File(target.getPath() + ".part");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            long total = -1;
            InputStream in;
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                File source = new File(uri.getPath());
                total = source.length();
                in = new FileInputStream(source);
            } else {
                ContentResolver resolver = FirebaseApp.getInstance().getApplicationContext().getContentResolver();
                try (AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r")) {
                    if (descriptor != null) total = descriptor.getLength();
                } catch (IOException | RuntimeException ignored) {
                }
                in = resolver.openInputStream(uri);
                if (in == null) throw new IOException("Cannot open " + uri);
            }
            long transferred = 0;
            long lastReport = 0;
            try (InputStream input = in; OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    transferred += read;
                    long now = System.nanoTime();
                    if (now - lastReport >= 100_000_000L) {
                        reportProgress(new TaskSnapshot(reference, transferred, total));
                        lastReport = now;
                    }
                }
            }
            if (target.exists() && !target.delete() || !partial.renameTo(target)) throw new IOException("Cannot store " + target);
            TaskSnapshot done = new TaskSnapshot(reference, transferred, transferred);
            reportProgress(done);
            completion.setResult(done);
        } catch (Exception e) {
            partial.delete();
            completion.setException(e);
        }
    }

    /**
     * This snapshot carries only the reference and the two byte counts, unlike Firebase's, which
     * also gives getMetadata, getUploadSessionUri and getTask.
     */
    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
