/*
 * Reads a project's version string from a classpath resource named after the project, and can
 * parse it into a SemanticVersion.
 */
package com.soltevo.ci.sharedlibs.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Reads project versions from {@code /<projectName>.version} classpath resources.
 */
public class VersionUtils {

  private VersionUtils() {
  }

  @NotNull
  public static String getVersion(@NotNull String projectName) {
    return loadVersion("/" + projectName + ".version");
  }

  @NotNull
  public static SemanticVersion getSemanticVersion(@NotNull String projectName) {
    return SemanticVersion.of(getVersion(projectName));
  }

  @NotNull
  static String loadVersion(@NotNull String resourceName) {
    try (InputStream in = VersionUtils.class.getResourceAsStream(resourceName)) {
      // trim drops surrounding whitespace such as a trailing newline, so a file holding "1.2.3\n"
      // yields "1.2.3".
      return IOUtils.toString(in, StandardCharsets.UTF_8).trim();
    } catch (IOException e) {
      throw new IllegalStateException("Failed to read " + resourceName, e);
    }
  }

}
