/*
 * aMethod calls three private static helpers in a fixed order, and each helper prints the same
 * fixed line, so one call to aMethod prints that line three times.
 */
package com.example.descriptions;

public class HasMethodsMasqueradingAsLambdas {


  public void aMethod() {
    lambda$aMethod$100$();
    lambda$aMethod$100();
    lambda$aMethod$NotNumeric$();
  };

  private static void lambda$aMethod$100$() {
    System.out.println("Mutate me");
  }

  private static void lambda$aMethod$100() {
    System.out.println("Mutate me");
  }

  private static void lambda$aMethod$NotNumeric$() {
    System.out.println("Mutate me");
  }
}
