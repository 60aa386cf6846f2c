/*
 * Maps each integer in a stream lazily to the next integer and returns the new stream.
 */
package com.example.descriptions;

import java.util.stream.Stream;

public class MutableLogicInLambda {
  public Stream<Integer> mathMutatable(Stream<Integer> stream) {
    return stream.map( (i) -> i + 1);
  }

}
