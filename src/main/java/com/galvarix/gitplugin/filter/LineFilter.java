/*
 * Filters mutations so that at most one survives per class line. intercept groups the incoming
 * mutations by ClassLine and keeps, from each group, the first mutant under OrderByAssumedValue,
 * which is the one with the lowest score. The filter holds no state, so begin and end do nothing.
 */
package com.galvarix.gitplugin.filter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.coverage.ClassLine;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

public class LineFilter implements MutationInterceptor {

  @Override
  public InterceptorType type() {
    return InterceptorType.FILTER;
  }

  @Override
  public void begin(ClassTree clazz) {

  }

  @Override
  public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations,
      Mutater m) {
    Map<ClassLine, List<MutationDetails>> byLine = mutations
        .stream()
        .collect(Collectors.groupingBy(MutationDetails::getClassLine));
    // The result follows the map's iteration order, not the input order.
    return byLine.entrySet().stream().flatMap(this::selectMutants).collect(Collectors.toList());
  }

  private Stream<MutationDetails> selectMutants(Map.Entry<ClassLine, List<MutationDetails>> mutants) {
    return Stream.of(pickMutant(mutants.getValue()));
  }

  private MutationDetails pickMutant(List<MutationDetails> mutants) {
    // get cannot fail here, because groupingBy only creates a group for a line that has at least
    // one mutation.
    return mutants.stream()
        .sorted(new OrderByAssumedValue())
        .findFirst()
        .get();
  }


  @Override
  public void end() {

  }

}
