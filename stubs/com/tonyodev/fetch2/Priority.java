// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): the order
// in which queued downloads start.
package com.tonyodev.fetch2;

public enum Priority {
    LOW(-1), NORMAL(0), HIGH(1);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
