package app.course.ui;

import f.c.b.p_2;
import f.c.b.u;

/** Suppresses error responses without any additional UI feedback. */
public final class SilentErrorListener implements p_2.a {
    /**
     * Stateless, so one shared instance serves every request; the private constructor keeps it
     * single.
     */
    public static final SilentErrorListener INSTANCE = new SilentErrorListener();

    private SilentErrorListener() {
    }

    @Override
    public final void a(u error) {
    }
}
