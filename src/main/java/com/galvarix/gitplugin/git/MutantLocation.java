/*
 * Immutable value pairing a class name with a line number, collected into sets by
 * GitToPackageMapper. Equality and hashing cover both fields, so the same class and line from
 * overlapping ranges count once.
 */
package com.galvarix.gitplugin.git;

import java.util.Objects;

import org.pitest.classinfo.ClassName;

public final class MutantLocation {
  private final ClassName clazz;
  private final int line;

  public MutantLocation(ClassName clazz, int line) {
    // A null class name is rejected here because equals dereferences it.
    this.clazz = Objects.requireNonNull(clazz);
    this.line = line;
  }

  public static MutantLocation of(ClassName clazz, int line) {
    return new MutantLocation(clazz, line);
  }

  public ClassName className() {
    return clazz;
  }

  public int line() {
    return line;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MutantLocation that = (MutantLocation) o;
    return line == that.line &&
           clazz.equals(that.clazz);
  }

  @Override
  public int hashCode() {
    return Objects.hash(clazz, line);
  }

  @Override
  public String toString() {
    return "clazz=" + clazz +
           ", line=" + line;
  }
}
