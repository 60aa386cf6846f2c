/*
 * Checks that the line filter keeps one mutant per line, chosen by a ranking of mutator names.
 * Mutants are built with only a mutator and a line number set, and the factory is given a null
 * parameter.
 */
package com.galvarix.gitplugin.filter;

import static com.galvarix.gitplugin.Util.notUsed;
import static org.assertj.core.api.Assertions.assertThat;
import static org.pitest.mutationtest.LocationMother.aMutationId;
import static org.pitest.mutationtest.engine.MutationDetailsMother.aMutationDetail;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.gregor.mutators.ConditionalsBoundaryMutator;
import org.pitest.mutationtest.engine.gregor.mutators.ConstructorCallMutator;
import org.pitest.mutationtest.engine.gregor.mutators.MathMutator;

class LineFilterTest {

  MutationInterceptor underTest = new LineFilterFactory().createInterceptor(notUsed());

  @Test
  void keepsTheMutantRankedFirstOnEachLine() {
    MutationDetails boundary = mutant(1, ConditionalsBoundaryMutator.class.getName());
    MutationDetails aloneOnItsLine = mutant(2, MathMutator.class.getName());

    assertThat(underTest.intercept(Arrays.asList(mutant(1, MathMutator.class.getName()), boundary,
        aloneOnItsLine), notUsed())).containsExactlyInAnyOrder(boundary, aloneOnItsLine);
  }

  @Test
  void ranksUnlistedMutatorsThenConstructorCallsThenExperimentalThenRv() {
    String constructorCalls = ConstructorCallMutator.class.getName();
    String experimental = "org.pitest.mutationtest.engine.gregor.mutators.experimental.Some";
    MutationDetails unlisted = mutant(1, "com.example.SomeMutator");
    MutationDetails constructor = mutant(2, constructorCalls);
    MutationDetails experimentalOne = mutant(3, experimental);

    assertThat(underTest.intercept(Arrays.asList(mutant(1, constructorCalls), unlisted,
        mutant(2, experimental), constructor,
        mutant(3, "org.pitest.mutationtest.engine.gregor.mutators.rv.Some"), experimentalOne),
        notUsed())).containsExactlyInAnyOrder(unlisted, constructor, experimentalOne);
  }

  private MutationDetails mutant(int line, String mutator) {
    return aMutationDetail().withId(aMutationId().withMutator(mutator)).withLineNumber(line).build();
  }
}
