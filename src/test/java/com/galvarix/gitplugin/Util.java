package com.galvarix.gitplugin;

public class Util {

  /**
   * A typed placeholder for an argument that the code under test must not touch.
   */
  public static <T> T notUsed() {
    return null;
  }
}
