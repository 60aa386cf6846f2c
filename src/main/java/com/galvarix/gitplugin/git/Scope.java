/*
 * Two scopes parsed case-insensitively by fromString; an unknown name makes valueOf throw.
 */
package com.galvarix.gitplugin.git;

public enum Scope {
  CLASS,
  LINE;

  public static Scope fromString(String s) {
    return valueOf(s.toUpperCase());
  }
}
