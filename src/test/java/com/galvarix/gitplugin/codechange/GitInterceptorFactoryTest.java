package com.galvarix.gitplugin.codechange;

import static com.galvarix.gitplugin.Util.notUsed;
import static org.assertj.core.api.Assertions.assertThat;
import static org.pitest.mutationtest.LocationMother.aLocation;
import static org.pitest.mutationtest.LocationMother.aMutationId;
import static org.pitest.mutationtest.engine.MutationDetailsMother.aMutationDetail;

import com.galvarix.gitplugin.git.MutantLocation;
import com.galvarix.gitplugin.git.Scope;

import java.nio.file.Paths;
import java.time.Clock;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Starts behind the licence check, from the changes that GitChanges would find.
 */
class GitInterceptorFactoryTest {

  static final ClassName CHANGED = ClassName.fromString("com.example.Changed");

  final MutationDetails changedLine = mutant(CHANGED, 1);
  final MutationDetails otherLine = mutant(CHANGED, 2);
  final MutationDetails unchangedClass = mutant(ClassName.fromString("com.example.Unchanged"), 1);
  final List<MutationDetails> mutants = Arrays.asList(changedLine, otherLine, unchangedClass);
  /**
   * The one changed location that both scopes are measured against.
   */
  final Set<MutantLocation> changes = Collections.singleton(MutantLocation.of(CHANGED, 1));

  @Test
  void keepsChangedLinesForLineScopeAndChangedClassesForClassScope() {
    GitInterceptorFactory underTest = new GitInterceptorFactory();

    assertThat(filter(new GitFilter(underTest.makePredicate(changes, Scope.LINE))))
        .containsExactly(changedLine);
    // Class scope also keeps otherLine, since its class holds a change, but still drops the
    // unchanged class.
    assertThat(filter(new GitFilter(underTest.makePredicate(changes, Scope.CLASS))))
        .containsExactly(changedLine, otherLine);
    // No repository found: nothing is restricted.
    assertThat(filter(new GitFilter(underTest.makePredicate(null, Scope.LINE)))).isEqualTo(mutants);
  }

  @Test
  void prefilterLetsNothingThroughForNoChangesAndEverythingOtherwise() {
    // An empty change set removes every mutant, while a non-empty one passes all three through,
    // the unchanged class included.
    assertThat(filter(prefilterFor(Collections.emptySet()))).isEmpty();
    assertThat(filter(prefilterFor(changes))).isEqualTo(mutants);
  }

  private MutationInterceptor prefilterFor(Set<MutantLocation> found) {
    // The empty path and the system clock only reach the constructor; the overridden findChanges
    // ignores its parameters and returns the given set.
    return new GitMixedPreFilterFactory(Paths.get(""), Clock.systemUTC()) {
      @Override
      protected Set<MutantLocation> findChanges(InterceptorParameters params, Scope scope) {
        return found;
      }
    }.createInterceptor(new InterceptorParameters(null, null, null, null, null, null));
  }

  private Collection<MutationDetails> filter(MutationInterceptor underTest) {
    // notUsed passes null as the second intercept argument.
    return underTest.intercept(mutants, notUsed());
  }

  static MutationDetails mutant(ClassName clazz, int line) {
    return aMutationDetail().withId(aMutationId().withLocation(aLocation().withClass(clazz)))
        .withLineNumber(line).build();
  }
}
