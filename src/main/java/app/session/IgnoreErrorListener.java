package app.session;

import f.c.b.p_2;
import f.c.b.u;

public final class IgnoreErrorListener implements p_2.a {

    public static final IgnoreErrorListener INSTANCE = new IgnoreErrorListener();

    private IgnoreErrorListener() {
    }

    @Override
    public final void a(u error) {
    }
}
