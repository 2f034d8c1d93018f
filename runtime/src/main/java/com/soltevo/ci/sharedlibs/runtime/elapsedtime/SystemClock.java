/*
 * Production elapsed-time clock that delegates directly to the JVM's monotonic nanosecond timer.
 */
package com.soltevo.ci.sharedlibs.runtime.elapsedtime;

/**
 * System elapsed time clock.
 */
public class SystemClock implements ElapsedTimeClock {
    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
