package com.soltevo.ci.sharedlibs.runtime.elapsedtime;

import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefWithDefault;

import org.jetbrains.annotations.TestOnly;

/**
 * Elapsed time clock supplier with default support.
 */
public class ElapsedTimeClockSupplier {
    /**
     * The clock is created on the first get() and shared by all callers until override or reset.
     */
    private static final ApiRefWithDefault<ElapsedTimeClock> CLOCK_REF = new ApiRefWithDefault<>(
            ElapsedTimeClock.class,
            SystemClock.class
    );

    private ElapsedTimeClockSupplier() {}

    /**
     * Return the {@link ElapsedTimeClock}.  By default, the shared libs implementation will be a {@link SystemClock}.
     */
    public static ElapsedTimeClock get() {
        return CLOCK_REF.get();
    }

    /**
     * Override the default clock to enable a test to "inject" a test impl.  Intended for test classes/cases only.
     */
    @TestOnly
    public static void override(Class<? extends ElapsedTimeClock> concreteClass) {
        // The class is validated first, then the current clock is discarded and closed if
        // AutoCloseable. The next get() builds a new concreteClass instance.
        CLOCK_REF.override(concreteClass);
    }

    /**
     * Reset the clock to use the default (shared libs) impl rather than whatever an override specified.
     * Intended for test classes/cases only.
     */
    @TestOnly
    public static void reset() {
        CLOCK_REF.reset();
    }
}
