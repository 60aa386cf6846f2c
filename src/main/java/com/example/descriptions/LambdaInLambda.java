/*
 * Each method returns a predicate built over the given list, and the nested lambdas run only when
 * that predicate is tested.
 */
package com.example.descriptions;

import java.util.List;
import java.util.function.Predicate;

public class LambdaInLambda {
  /**
   * Returns true when any listed predicate accepts str, and false for an empty list.
   */
  private Predicate<String> hasLambdaInLambda(List<Predicate<String>> predicateList) {
    return (str) -> predicateList.stream()
        .anyMatch(predicate -> predicate.test(str));
  }

  /**
   * For each entry this prints every predicate, giving n squared lines for n entries, and returns
   * true for any input.
   */
  private Predicate<String> hasLambdaInLambdaInLambda(List<Predicate<String>> predicateList) {
    return (str) -> {
      predicateList.stream().forEach(a -> {
        predicateList.stream().forEach(b -> System.out.println(b));
      });
      return true;
    };
  }

  /**
   * The printing nests three levels deep, so two entries give eight lines.
   */
  private Predicate<String> hasLambdaInLambdaInLambdaInLambda(List<Predicate<String>> predicateList) {
    return (str) -> {
      predicateList.stream().forEach(a -> {
        predicateList.stream().forEach(b -> {
          predicateList.stream().forEach(c -> System.out.println(c));
        });
      });
      return true;
    };
  }

  private void _lambda$gg() {
    return;
  };
}
