package com.soltevo.ci.sharedlibs.runtime.elapsedtime;

import com.google.common.base.Preconditions;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Manually advancing clock.  Initialized to an arbitrary value providing enough room before overflowing.  As
 * needed, the time can be incremented in any increment of time.
 */
public class ManualClock implements ElapsedTimeClock {
    private long currentTimeNs;

    /**
     * Instantiates with a randomly-generated start time.
     */
    public ManualClock() {
        // The start is drawn from [0, 2^62), which leaves at least 2^62 ns, about 146 years, of
        // advancing before the long overflows.
        this(ThreadLocalRandom.current().nextLong(Long.MAX_VALUE >> 1));
    }

    /**
     * Instantiates with the given time.  This can be used by tests that need to start with a specific time.
     *
     * @param initialTimeNs Initial time in nanoseconds
     */
    public ManualClock(long initialTimeNs) {
        this.currentTimeNs = initialTimeNs;
    }

    /**
     * Advances the clock forward by the given value.
     *
     * @param value         Value to be added to the current time
     * @param timeUnit      Unit of time for 'value'
     */
    public void advance(long value, TimeUnit timeUnit) {
        // Negative steps are rejected, so nanoTime() never decreases.
        Preconditions.checkArgument(value >= 0, "Invalid value: %s", value);
        this.currentTimeNs += timeUnit.toNanos(value);
    }

    @Override
    public long nanoTime() {
        return this.currentTimeNs;
    }

    /**
     * Syntactic sugar for tests.  The returned {@link ManualClock} will be the impl that results from a prior
     * {@link ElapsedTimeClockSupplier#override(Class)} call.
     *
     * @throws ClassCastException   If the current clock is not a {@link ManualClock} impl.
     */
    public static ManualClock get() {
        // Returns the shared instance until the next override or reset, so advances made through
        // one reference are seen by every caller.
        return (ManualClock)ElapsedTimeClockSupplier.get();
    }
}
