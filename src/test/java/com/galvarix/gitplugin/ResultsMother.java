/*
 * Test helper that wraps mutants in a pitest ClassMutationResults, pairing each mutant with the
 * same detection status. Every overload ends in the varargs form. The no-argument one makes a
 * fresh surviving mutant, the class one puts a default mutant in the given class, and the
 * single-mutant one only swaps the argument order.
 */
package com.galvarix.gitplugin;

import static org.pitest.mutationtest.LocationMother.aLocation;
import static org.pitest.mutationtest.LocationMother.aMutationId;
import static org.pitest.mutationtest.engine.MutationDetailsMother.aMutationDetail;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.MutationStatusTestPair;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Builds pitest class results holding one or more mutants with a given status.
 */
public class ResultsMother {

  /**
   * Each default result gets its own index, so no two of them, nor a default mutant, are the
   * same mutant.
   */
  private static final AtomicInteger INDEX = new AtomicInteger(1000);

  public static ClassMutationResults aClassResult() {
    // incrementAndGet makes the first index 1001, then 1002 and so on, so repeated calls give
    // distinct mutant ids.
    return aClassResult(aMutationDetail().withId(aMutationId().withIndex(INDEX.incrementAndGet()))
        .build(), DetectionStatus.SURVIVED);
  }

  public static ClassMutationResults aClassResult(ClassName clazz, DetectionStatus status) {
    return aClassResult(aMutationDetail().withId(aMutationId().withLocation(aLocation().withClass(clazz)))
        .build(), status);
  }

  public static ClassMutationResults aClassResult(MutationDetails mutant, DetectionStatus status) {
    return aClassResult(status, mutant);
  }

  public static ClassMutationResults aClassResult(DetectionStatus status, MutationDetails... mutants) {
    // Each mutant gets a status pair with zero tests run; with no mutants the class result holds
    // an empty list.
    return new ClassMutationResults(Arrays.stream(mutants)
        .map(m -> new MutationResult(m, MutationStatusTestPair.notAnalysed(0, status)))
        .collect(Collectors.toList()));
  }
}
