/*
 * A stateless singleton fetch2 error callback that discards every Error it receives.
 */
package app.core;

import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2core.Func;

public final class IgnoringConsumer implements Func<Error> {
    public static final IgnoringConsumer INSTANCE = new IgnoringConsumer();

    private IgnoringConsumer() {
    }

    // The error is ignored
    @Override
    public final void call(Error value) {
    }
}
