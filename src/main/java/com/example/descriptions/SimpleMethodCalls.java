/*
 * foo prints the sum of its two arguments, then calls AnotherClass's empty static method.
 */
package com.example.descriptions;

public class SimpleMethodCalls {

  public void foo(int a, int b) {
    sideEffect(add(a, b));
    AnotherClass.sideEffect();
  }

  /**
   * This is plain int addition, so it wraps on overflow.
   */
  public int add(int a, int b) {
    return a + b;
  }

  public void sideEffect(int x) {
    System.out.println(x);
  }

}
