/*
 * Turns byte counts from ProgressRequestBody into fractions on the upload's emitter.
 */
package app.admin.ui;

import io.reactivex.FlowableEmitter;

import app.core.ProgressRequestBody;

public class UploadProgressListener implements ProgressRequestBody.UploadProgressCallback {
    public final FlowableEmitter emitter;

    public UploadProgressListener(BannerUploadFragment fragment, FlowableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onProgress(long progress, long total) {
        // For 512 of 2048 bytes, 1d makes the division floating point, and 0.25 is emitted.
        emitter.onNext(1d * progress / total);
    }
}
