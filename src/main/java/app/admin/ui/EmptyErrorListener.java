package app.admin.ui;

import f.c.b.p_2;
import f.c.b.u;

// Error listener that ignores request failures.
public final class EmptyErrorListener implements p_2.a {
    /**
     * The class has no state, so this one shared instance serves every request.
     */
    public static final EmptyErrorListener INSTANCE = new EmptyErrorListener();

    private EmptyErrorListener() {
    }

    @Override
    public final void a(u error) {

    }
}
