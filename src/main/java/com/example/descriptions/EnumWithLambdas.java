/*
 * A single-constant enum whose method tests a list of strings through two filters.
 */
package com.example.descriptions;

import java.util.List;

public enum EnumWithLambdas {

  FOO;

  /**
   * An empty prefix and suffix match every string, so a non-empty list of non-null strings gives
   * true.
   */
  boolean foo(List<String> names) {
    return (names.stream()
      .filter(s -> s.startsWith("")))
      .filter(s -> s.endsWith(""))
      .findAny()
      .isPresent();
  }
}
