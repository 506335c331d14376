/*
 * Wraps an OkHttp request body and reports upload progress while it is written. writeTo routes the
 * delegate's output through a ProgressSink, which keeps a running byte count and, on every write,
 * passes that count and the body's total length to the callback. The content type and length come
 * from the delegate.
 */
package app.core;

import okio.Okio;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Sink;

/** Wraps a request body and reports the bytes written while it is sent. */
public class ProgressRequestBody extends RequestBody {

    public final RequestBody delegate;
    public final UploadProgressCallback listener;

    public interface UploadProgressCallback {
        void onProgress(long progress, long total);
    }

    public ProgressRequestBody(RequestBody delegate, final UploadProgressCallback listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is the value OkHttp uses for an unknown length, so a failing delegate reads as
        // "length unknown".
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // Flushing after the delegate writes pushes the last counted bytes on before writeTo returns.
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));
        delegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    public final class ProgressSink extends ForwardingSink {

        /**
         * A new ProgressSink is made on each writeTo call, so the count starts at zero every time
         * the body is written.
         */
        public long bytesWritten = 0;


        public ProgressSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // contentLength() is asked again on each write; the total is -1 when the delegate's
            // length is unknown or throws.
            listener.onProgress(bytesWritten, ProgressRequestBody.this.contentLength());
        }
    }
}
