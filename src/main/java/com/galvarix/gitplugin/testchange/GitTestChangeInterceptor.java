/*
 * A filter stage in pitest's mutation pipeline that keeps a mutation only when the coverage
 * database lists at least one test for its class. begin and end hold no state, so the result
 * depends only on the mutations passed in and the coverage given at construction.
 */
package com.galvarix.gitplugin.testchange;

import java.util.Collection;
import java.util.stream.Collectors;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

public class GitTestChangeInterceptor implements MutationInterceptor {


  private final CoverageDatabase coverage;

  public GitTestChangeInterceptor(CoverageDatabase coverage) {
    this.coverage = coverage;
  }

  @Override
  public InterceptorType type() {
    return InterceptorType.FILTER;
  }

  @Override
  public void begin(ClassTree classTree) {

  }

  @Override
  public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater mutater) {

    // The coverage lookup runs once per mutation, so a class with many mutants is looked up that
    // many times; mutations of a class with no tests are all dropped.
    return mutations.stream()
        .filter(m -> !coverage.getTestsForClass(m.getClassName()).isEmpty())
        .collect(Collectors.toList());
  }

  @Override
  public void end() {

  }

}
