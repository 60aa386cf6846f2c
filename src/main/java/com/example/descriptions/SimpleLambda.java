/*
 * Returns a function that adds one to its integer argument, so 4 becomes 5.
 */
package com.example.descriptions;

import java.util.function.Function;

public class SimpleLambda {
  public Function<Integer, Integer> addOne() {
    return (a) -> a + 1;
  }
}
