package app.course.ui;

import f.c.b.p_2;
import f.c.b.u;

/** Suppresses error responses without any additional UI feedback. */
public final class NoOpErrorListener implements p_2.a {
    /**
     * Stateless, so one shared instance serves every request; the private constructor keeps it
     * single.
     */
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    private NoOpErrorListener() {
    }

    @Override
    public final void a(u error) {
    }
}
