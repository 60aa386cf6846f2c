/*
 * Two overloads of foo report whether a string list has an element left after filtering. The
 * second takes an age it never reads and applies only one filter.
 */
package com.example.descriptions;

import java.util.List;

public class LambdaInOverriddenMethods {

  boolean foo(List<String> names) {
    return (names.stream()
        .filter(s -> s.startsWith("")))
        .filter(s -> s.endsWith(""))
        .findAny()
        .isPresent();
  }

  boolean foo(List<String> names, int age) {
    return (names.stream()
        .filter(s -> s.startsWith("")))
        .findAny()
        .isPresent();
  }

}
