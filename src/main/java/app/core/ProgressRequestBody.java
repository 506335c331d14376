package app.core;

import f.k.a.d.j.k.s9;

import java.io.IOException;

import m.a0;
import m.i0;

import n.f_2;
import n.h_2;
import n.k_2;
import n.s;
import n.x;

/** Wraps a request body and reports the bytes written while it is sent. */
public class ProgressRequestBody extends i0 {

    public final i0 delegate;
    public final UploadProgressCallback listener;

    public interface UploadProgressCallback {
        void onProgress(long progress, long total);
    }

    public ProgressRequestBody(i0 delegate, final UploadProgressCallback listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public a0 b() {
        return delegate.b();
    }

    /**
     * If the delegate throws IOException, -1 is returned and passed to progress callbacks as the
     * total.
     */
    @Override
    public long a() {
        try {
            return delegate.a();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void f(h_2 sink) {

        // Flushing after the delegate writes pushes the last counted bytes on before f returns.
        h_2 bufferedSink = s9.v(new ProgressSink(sink));
        delegate.f(bufferedSink);
        ((s) bufferedSink).flush();
    }

    public final class ProgressSink extends k_2 {

        public long bytesWritten = 0;


        public ProgressSink(x sink) {
            super(sink);
        }

        @Override
        public void G0(f_2 source, long byteCount) {
            l_4.G0(source, byteCount);
            bytesWritten += byteCount;
            // The total is re-read on every chunk. Chunks of 8192 and 4096 bytes report progress
            // 8192, then 12288.
            listener.onProgress(bytesWritten, ProgressRequestBody.this.a());
        }
    }
}
