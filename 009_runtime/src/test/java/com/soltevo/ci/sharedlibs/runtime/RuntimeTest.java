package com.soltevo.ci.sharedlibs.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soltevo.ci.sharedlibs.runtime.elapsedtime.ElapsedTimeClock;
import com.soltevo.ci.sharedlibs.runtime.elapsedtime.ElapsedTimeClockSupplier;
import com.soltevo.ci.sharedlibs.runtime.elapsedtime.ManualClock;
import com.soltevo.ci.sharedlibs.runtime.elapsedtime.SystemClock;
import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefNoDefault;
import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefWithDefault;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RuntimeTest {

    public static class ClosingClock implements ElapsedTimeClock, AutoCloseable {
        static int closed;

        @Override
        public long nanoTime() {
            return 42;
        }

        @Override
        public void close() {
            closed++;
        }
    }

    static class NoDefaultConstructorClock implements ElapsedTimeClock {
        NoDefaultConstructorClock(long ignored) {
        }

        @Override
        public long nanoTime() {
            return 0;
        }
    }

    @AfterEach
    void clear() {
        System.clearProperty("app.port");
        ElapsedTimeClockSupplier.reset();
    }

    @Test
    void configValuesParseOrFallBackToTheDefault() {
        assertEquals(5, ConfigValues.getInt("app.port", 5));
        System.setProperty("app.port", " 42 ");
        assertEquals(42, ConfigUtils.getProperty("app", "port", 5));
        assertEquals(42L, ConfigUtils.getProperty("app.", "app.port", 5L));
        assertEquals(" 42 ", ConfigUtils.getProperty("app", "port", "x"));
        assertEquals(false, ConfigUtils.getProperty("app", "port", true));
        System.setProperty("app.port", "3000000000");
        assertEquals(5, ConfigValues.getInt("app.port", 5));
        assertEquals(3000000000L, ConfigValues.getLong("app.port", 5L));
        System.setProperty("app.port", "NaN");
        assertEquals(1.5, ConfigValues.getDouble("app.port", 1.5));
        assertEquals("app.application.port", ConfigUtils.toFullPropertyName("app", "application.port"));
        assertEquals("APP_PORT", ConfigValues.toEnvVariableName("app.port"));
    }

    @Test
    void elapsedTimeClockCanBeOverriddenWithAManualClock() {
        assertInstanceOf(SystemClock.class, ElapsedTimeClockSupplier.get());
        ElapsedTimeClockSupplier.override(ManualClock.class);
        long start = ElapsedTimeClockSupplier.get().nanoTime();
        ManualClock.get().advance(2, TimeUnit.SECONDS);
        assertEquals(start + 2_000_000_000L, ElapsedTimeClockSupplier.get().nanoTime());
        assertThrows(IllegalArgumentException.class, () -> ManualClock.get().advance(-1, TimeUnit.SECONDS));
        ElapsedTimeClockSupplier.reset();
        assertInstanceOf(SystemClock.class, ElapsedTimeClockSupplier.get());
    }

    @Test
    void apiRefWithDefaultClosesTheReplacedInstance() {
        ApiRefWithDefault<ElapsedTimeClock> ref = new ApiRefWithDefault<>(ElapsedTimeClock.class, ClosingClock.class);
        ElapsedTimeClock first = ref.get();
        assertSame(first, ref.get());
        int closedBefore = ClosingClock.closed;
        assertThrows(IllegalArgumentException.class, () -> ref.override(NoDefaultConstructorClock.class));
        assertSame(first, ref.get());
        ref.override(ManualClock.class);
        assertEquals(closedBefore + 1, ClosingClock.closed);
        assertInstanceOf(ManualClock.class, ref.get());
        ref.reset();
        assertNotSame(first, ref.get());
        assertInstanceOf(ClosingClock.class, ref.get());
    }

    @Test
    void apiRefNoDefaultNeedsOneRegisteredClass() {
        ApiRefNoDefault<ElapsedTimeClock> ref = new ApiRefNoDefault<>(ElapsedTimeClock.class);
        assertThrows(IllegalStateException.class, ref::get);
        ref.init(ClosingClock.class);
        ref.init(ClosingClock.class);
        assertThrows(IllegalStateException.class, () -> ref.init(SystemClock.class));
        assertEquals(42, ref.get().nanoTime());
        int closedBefore = ClosingClock.closed;
        ref.clear();
        assertEquals(closedBefore + 1, ClosingClock.closed);
        ref.init(SystemClock.class);
        assertInstanceOf(SystemClock.class, ref.get());
        assertThrows(IllegalArgumentException.class, () -> new ApiRefNoDefault<>(SystemClock.class));
    }
}
