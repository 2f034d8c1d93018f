package com.soltevo.ci.sharedlibs.runtime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A {@code MAJOR.MINOR.PATCH} version, as read from a {@code /<projectName>.version} resource.
 */
public class SemanticVersion {

  private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");

  private final int major;
  private final int minor;
  private final int patch;

  private SemanticVersion(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  /**
   * Any text other than three dot-separated numbers throws IllegalArgumentException.
   */
  @NotNull
  public static SemanticVersion of(@NotNull String version) {
    Matcher matcher = PATTERN.matcher(version);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Invalid semantic version: " + version);
    }
    // A number too large for an int throws NumberFormatException, itself an IllegalArgumentException.
    return new SemanticVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
        Integer.parseInt(matcher.group(3)));
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getPatch() {
    return patch;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + patch;
  }

}
