/*
 * Implements a consumer of strings by printing each accepted string to standard output.
 */
package com.example.descriptions;

import java.util.function.Consumer;

public class HasBridgingMethods implements Consumer<String> {
  @Override
  public void accept(String s) {
    System.out.println(s);
  }
}
