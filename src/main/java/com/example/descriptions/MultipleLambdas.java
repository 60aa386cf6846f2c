/*
 * Each method filters a string list and reports whether any element remains. foo and bar have
 * identical bodies.
 */
package com.example.descriptions;

import java.util.List;

public class MultipleLambdas {
  boolean foo(List<String> names) {
    return (names.stream()
      .filter(s -> s.startsWith("")))
      .filter(s -> s.endsWith(""))
      .findAny()
      .isPresent();
  }

  boolean bar(List<String> names) {
    return (names.stream()
        .filter(s -> s.startsWith("")))
        .filter(s -> s.endsWith(""))
        .findAny()
        .isPresent();
  }

  /**
   * Only strings ending in "1" pass the third filter, so ["a1"] gives true and ["a2"] gives false.
   */
  boolean hasThreeLambdas(List<String> names) {
    return (names.stream()
        .filter(s -> s.startsWith("")))
        .filter(s -> s.endsWith(""))
        .filter(s -> s.endsWith("1"))
        .findAny()
        .isPresent();
  }
}
