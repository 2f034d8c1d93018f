package com.soltevo.ci.sharedlibs.runtime.elapsedtime;

/**
 * Clock used for measuring elapsed time
 */
public interface ElapsedTimeClock {
    /**
     * @see java.lang.System#nanoTime()
     */
    public long nanoTime();
}
