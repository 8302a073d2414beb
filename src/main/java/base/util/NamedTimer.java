/*
 * Runs timer tasks on one daemon thread of the given name, so it never holds the JVM open, and
 * records in a volatile flag that cancel was called.
 */
package base.util;

import java.util.Timer;

/**
 * A java.util.Timer on a named daemon thread that remembers whether it was cancelled.
 */
public class NamedTimer extends Timer {

    private volatile boolean finished;

    public NamedTimer(String name) {
        super(name, true);
    }

    @Override
    public void cancel() {
        finished = true;
        super.cancel();
    }

    /** True once cancel() has been called. */
    public boolean isFinished() {
        return finished;
    }
}
