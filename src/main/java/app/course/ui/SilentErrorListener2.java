package app.course.ui;

import f.c.b.p_2;
import f.c.b.u;

/**
 * One shared instance whose callback drops the error it receives.
 */
public final class SilentErrorListener2 implements p_2.a {
	public static final SilentErrorListener2 INSTANCE = new SilentErrorListener2();

	private SilentErrorListener2() {
	}

	@Override
	public final void a(u error) {

	}
}
