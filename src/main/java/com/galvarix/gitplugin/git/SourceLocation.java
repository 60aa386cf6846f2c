/*
 * Immutable value naming a file and a range of lines in it, consumed by GitToPackageMapper, which
 * treats both bounds as inclusive. Equality and hashing cover the filename and both bounds.
 */
package com.galvarix.gitplugin.git;

import java.util.Objects;

public final class SourceLocation {
  private final String filename;
  private final int lineStart;
  private final int lineEnd;

  private SourceLocation(String filename, int lineStart, int lineEnd) {
    // The filename must not be null. The bounds are stored as given, with no check relating start
    // to end.
    this.filename = Objects.requireNonNull(filename);
    this.lineStart = lineStart;
    this.lineEnd = lineEnd;

  }

  public static SourceLocation of(String filename, int start, int end) {
    return new SourceLocation(filename, start, end);
  }

  public String filename() {
    return filename;
  }

  public int startLine() {
    return lineStart;
  }

  public int endLine() {
    return this.lineEnd;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SourceLocation that = (SourceLocation) o;
    return lineStart == that.lineStart &&
           lineEnd == that.lineEnd &&
           filename.equals(that.filename);
  }

  @Override
  public int hashCode() {
    return Objects.hash(filename, lineStart, lineEnd);
  }

  @Override
  public String toString() {
    return filename + " " + lineStart + " to " + lineEnd;
  }
}
