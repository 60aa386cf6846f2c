/*
 * Declares a public class whose only member is an empty private static nested class.
 */
package com.example;

public class HasStaticInnerClass {
  private static class AnotherClass {}
}
