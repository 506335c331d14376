package app.course.ui;

import f.c.b.p_2;
import f.c.b.u;

/**
 * One shared instance; its callback discards every error passed to it.
 */
public final class IgnoringErrorListener implements p_2.a {
	public static final IgnoringErrorListener INSTANCE = new IgnoringErrorListener();

	private IgnoringErrorListener() {
	}

	@Override
	public final void a(u error) {

	}
}
