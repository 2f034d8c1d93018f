/*
 * Checks the runtime helpers: version resources, property lookups that prefer system properties
 * over environment variables, the ApiRef registries and the swappable elapsed-time clock. The
 * registry tests use AutoCloseable implementations with static close counters to show when a held
 * instance is closed. After each test the system properties set here are cleared and the global
 * clock supplier is reset, so the tests can run in any order.
 */
package com.soltevo.ci.sharedlibs.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevo.ci.sharedlibs.runtime.elapsedtime.ElapsedTimeClock;
import com.soltevo.ci.sharedlibs.runtime.elapsedtime.ElapsedTimeClockSupplier;
import com.soltevo.ci.sharedlibs.runtime.elapsedtime.ManualClock;
import com.soltevo.ci.sharedlibs.runtime.elapsedtime.SystemClock;
import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefNoDefault;
import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefWithDefault;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RuntimeTest {

  /**
   * The closed counter is static and keeps adding up across tests, so the assertions compare it
   * with a value read just before.
   */
  public static class Closing implements Supplier<String>, AutoCloseable {
    static int closed;

    @Override
    public String get() {
      return "closing";
    }

    @Override
    public void close() {
      closed++;
    }
  }

  public static class Other implements Supplier<String> {
    @Override
    public String get() {
      return "other";
    }
  }

  /**
   * The fixed value 42 tells this clock apart from SystemClock in the assertions.
   */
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

  /**
   * It has only a one-argument constructor, so an override that cannot instantiate it must fail
   * with IllegalArgumentException.
   */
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
    System.clearProperty("runtime.test.value");
    System.clearProperty("path");
    System.clearProperty("app.port");
    ElapsedTimeClockSupplier.reset();
  }

  @Test
  void versionUtilsReadsTheProjectVersionResource() {
    assertEquals("1.2.3", VersionUtils.getVersion("sample"));
    SemanticVersion version = VersionUtils.getSemanticVersion("sample");
    assertEquals(1, version.getMajor());
    assertEquals(2, version.getMinor());
    assertEquals(3, version.getPatch());
    assertEquals("1.2.3", version.toString());
    // SemanticVersion.of throws this exception for any text that is not three dot-separated
    // numbers.
    assertThrows(IllegalArgumentException.class, () -> VersionUtils.getSemanticVersion("broken"));
  }

  @Test
  void containerInjectedPropertiesPreferSystemPropertiesOverEnvironment() {
    // With no property set, the lower-case name path falls back to the environment variable PATH.
    assertEquals(System.getenv("PATH"), ContainerInjectedProperties.getString("path"));
    System.setProperty("path", "from-property");
    assertEquals("from-property", ContainerInjectedProperties.getString("path", "default"));

    // The default is given as text and is parsed like a property value.
    assertEquals(7, ContainerInjectedProperties.getInteger("runtime.test.value", "7"));
    // An empty value counts as absent for typed lookups, which return the default or an empty
    // Optional, but getOptionalString still returns the empty string.
    System.setProperty("runtime.test.value", "");
    assertEquals(9L, ContainerInjectedProperties.getLong("runtime.test.value", 9L));
    assertEquals(Optional.empty(), ContainerInjectedProperties.getOptionalBoolean("runtime.test.value"));
    assertEquals(Optional.of(""), ContainerInjectedProperties.getOptionalString("runtime.test.value"));
    System.setProperty("runtime.test.value", "x");
    // Unlike ConfigValues, this lookup throws on non-numeric text instead of returning the
    // default.
    assertThrows(NumberFormatException.class, () -> ContainerInjectedProperties.getInt("runtime.test.value", 1));
    // Text other than true is read as false rather than falling back to the default true.
    assertEquals(false, ContainerInjectedProperties.getBoolean("runtime.test.value", "true"));
  }

  @Test
  void apiRefRegistersOneClassUntilCleared() {
    // Supplier.class is a raw Class, so it is cast through Class<?> to get the parameterized type.
    @SuppressWarnings("unchecked")
    ApiRef<Supplier<String>> ref = new ApiRef<>((Class<Supplier<String>>) (Class<?>) Supplier.class);
    assertThrows(IllegalStateException.class, ref::get);
    ref.init(Closing.class);
    // Registering the same class again changes nothing; a different class is refused until clear
    // is called.
    ref.init(Closing.class);
    assertThrows(IllegalStateException.class, () -> ref.init(Other.class));
    assertSame(ref.get(), ref.get());

    int closedBefore = Closing.closed;
    // clear closes the held AutoCloseable instance exactly once and frees the slot for another
    // class.
    ref.clear();
    assertEquals(closedBefore + 1, Closing.closed);
    ref.init(Other.class);
    assertEquals("other", ref.get().get());
    // A String type is refused; only interface types are constructed successfully in these tests.
    assertThrows(IllegalArgumentException.class, () -> new ApiRef<>(String.class));
    assertTrue(ref.get() instanceof Other);
  }

  @Test
  void configValuesParseOrFallBackToTheDefault() {
    assertEquals(5, ConfigValues.getInt("app.port", 5));
    System.setProperty("app.port", " 42 ");
    // " 42 " is read as 42 for numbers, but the String lookup returns it untrimmed and the boolean
    // lookup gives false.
    assertEquals(42, ConfigUtils.getProperty("app", "port", 5));
    // The prefix app. is not added again to a name that already starts with it, while
    // application.port below does get the prefix.
    assertEquals(42L, ConfigUtils.getProperty("app.", "app.port", 5L));
    assertEquals(" 42 ", ConfigUtils.getProperty("app", "port", "x"));
    assertEquals(false, ConfigUtils.getProperty("app", "port", true));
    // 3000000000 is larger than the int maximum 2147483647, so getInt returns the default and
    // getLong reads the value.
    System.setProperty("app.port", "3000000000");
    assertEquals(5, ConfigValues.getInt("app.port", 5));
    assertEquals(3000000000L, ConfigValues.getLong("app.port", 5L));
    System.setProperty("app.port", "NaN");
    // Double.parseDouble would accept NaN, but ConfigValues is expected to treat it as invalid and
    // return the default.
    assertEquals(1.5, ConfigValues.getDouble("app.port", 1.5));
    assertEquals("app.application.port", ConfigUtils.toFullPropertyName("app", "application.port"));
    assertEquals("APP_PORT", ConfigValues.toEnvVariableName("app.port"));
  }

  @Test
  void elapsedTimeClockCanBeOverriddenWithAManualClock() {
    assertInstanceOf(SystemClock.class, ElapsedTimeClockSupplier.get());
    ElapsedTimeClockSupplier.override(ManualClock.class);
    long start = ElapsedTimeClockSupplier.get().nanoTime();
    // ManualClock.get() returns the instance the supplier holds; advancing it 2 s adds
    // 2,000,000,000 ns.
    ManualClock.get().advance(2, TimeUnit.SECONDS);
    assertEquals(start + 2_000_000_000L, ElapsedTimeClockSupplier.get().nanoTime());
    assertThrows(IllegalArgumentException.class, () -> ManualClock.get().advance(-1, TimeUnit.SECONDS));
    ElapsedTimeClockSupplier.reset();
    assertInstanceOf(SystemClock.class, ElapsedTimeClockSupplier.get());
  }

  @Test
  void apiRefWithDefaultClosesTheReplacedInstance() {
    // The default class is created on the first get, and the same instance is returned after that.
    ApiRefWithDefault<ElapsedTimeClock> ref = new ApiRefWithDefault<>(ElapsedTimeClock.class, ClosingClock.class);
    ElapsedTimeClock first = ref.get();
    assertSame(first, ref.get());
    int closedBefore = ClosingClock.closed;
    // The failed override keeps the current instance and does not close it.
    assertThrows(IllegalArgumentException.class, () -> ref.override(NoDefaultConstructorClock.class));
    assertSame(first, ref.get());
    ref.override(ManualClock.class);
    assertEquals(closedBefore + 1, ClosingClock.closed);
    assertInstanceOf(ManualClock.class, ref.get());
    ref.reset();
    // reset drops the override and creates a new default, because the first instance was closed on
    // the override.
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
