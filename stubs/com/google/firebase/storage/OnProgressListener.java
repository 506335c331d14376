// Stand-in for Firebase Storage's OnProgressListener (com.google.firebase:firebase-storage, not served by Maven
// Central): told of an upload's progress on the main looper.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
