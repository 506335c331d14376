/*
 * Passes upload progress, as a fraction of total bytes, to an RxJava emitter.
 */
package app.channel.material;

import app.core.ProgressRequestBody;

import io.reactivex.FlowableEmitter;

public class UploadProgressListener implements ProgressRequestBody.UploadProgressCallback {
    public final FlowableEmitter emitter;

    public UploadProgressListener(MaterialAdapter materialAdapter, FlowableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onProgress(long bytesWritten, long contentLength) {
        // 512 of 2048 bytes gives 0.25; a zero length gives NaN or Infinity, not an exception.
        double progress = bytesWritten * 1.0 / contentLength;
        emitter.onNext(progress);
    }
}
