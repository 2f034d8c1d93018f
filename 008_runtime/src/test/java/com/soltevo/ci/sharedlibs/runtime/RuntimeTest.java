package com.soltevo.ci.sharedlibs.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RuntimeTest {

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

  @AfterEach
  void clear() {
    System.clearProperty("runtime.test.value");
    System.clearProperty("path");
  }

  @Test
  void versionUtilsReadsTheProjectVersionResource() {
    assertEquals("1.2.3", VersionUtils.getVersion("sample"));
    SemanticVersion version = VersionUtils.getSemanticVersion("sample");
    assertEquals(1, version.getMajor());
    assertEquals(2, version.getMinor());
    assertEquals(3, version.getPatch());
    assertEquals("1.2.3", version.toString());
    assertThrows(IllegalArgumentException.class, () -> VersionUtils.getSemanticVersion("broken"));
  }

  @Test
  void containerInjectedPropertiesPreferSystemPropertiesOverEnvironment() {
    assertEquals(System.getenv("PATH"), ContainerInjectedProperties.getString("path"));
    System.setProperty("path", "from-property");
    assertEquals("from-property", ContainerInjectedProperties.getString("path", "default"));

    assertEquals(7, ContainerInjectedProperties.getInteger("runtime.test.value", "7"));
    System.setProperty("runtime.test.value", "");
    assertEquals(9L, ContainerInjectedProperties.getLong("runtime.test.value", 9L));
    assertEquals(Optional.empty(), ContainerInjectedProperties.getOptionalBoolean("runtime.test.value"));
    assertEquals(Optional.of(""), ContainerInjectedProperties.getOptionalString("runtime.test.value"));
    System.setProperty("runtime.test.value", "x");
    assertThrows(NumberFormatException.class, () -> ContainerInjectedProperties.getInt("runtime.test.value", 1));
    assertEquals(false, ContainerInjectedProperties.getBoolean("runtime.test.value", "true"));
  }

  @Test
  void apiRefRegistersOneClassUntilCleared() {
    @SuppressWarnings("unchecked")
    ApiRef<Supplier<String>> ref = new ApiRef<>((Class<Supplier<String>>) (Class<?>) Supplier.class);
    assertThrows(IllegalStateException.class, ref::get);
    ref.init(Closing.class);
    ref.init(Closing.class);
    assertThrows(IllegalStateException.class, () -> ref.init(Other.class));
    assertSame(ref.get(), ref.get());

    int closedBefore = Closing.closed;
    ref.clear();
    assertEquals(closedBefore + 1, Closing.closed);
    ref.init(Other.class);
    assertEquals("other", ref.get().get());
    assertThrows(IllegalArgumentException.class, () -> new ApiRef<>(String.class));
    assertTrue(ref.get() instanceof Other);
  }
}
