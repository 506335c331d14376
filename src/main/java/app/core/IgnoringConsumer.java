package app.core;

import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2core.Func;

public final class IgnoringConsumer implements Func {
    public static final IgnoringConsumer INSTANCE = new IgnoringConsumer();

    private IgnoringConsumer() {
    }

    // Only checks the value's type; the value itself is ignored
    @Override
    public final void call(Object value) {
        Error ignored = (Error) value;
    }
}
