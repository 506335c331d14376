package app.core;

import f.u.a.c;
import f.u.b.m_2;

public final class IgnoringConsumer implements m_2 {
    public static final IgnoringConsumer INSTANCE = new IgnoringConsumer();

    private IgnoringConsumer() {
    }

    // Only checks the value's type; the value itself is ignored
    @Override
    public final void a(Object value) {
        c ignored = (c) value;
    }
}
