/*
 * Checks that the test-change interceptor drops mutants in classes that no test covers. Coverage
 * is a mock in which only Covered has a test, and any other class gets Mockito's default empty
 * list. The interceptor is built from InterceptorParameters holding only that coverage, with the
 * other five slots null.
 */
package com.galvarix.gitplugin.testchange;

import static com.galvarix.gitplugin.Util.notUsed;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.pitest.mutationtest.LocationMother.aLocation;
import static org.pitest.mutationtest.LocationMother.aMutationId;
import static org.pitest.mutationtest.engine.MutationDetailsMother.aMutationDetail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.MutationDetails;

class GitTestChangeInterceptorTest {

  @Test
  void dropsMutantsOfClassesThatNoRemainingTestCovers() {
    ClassName covered = ClassName.fromString("com.example.Covered");
    CoverageDatabase coverage = mock(CoverageDatabase.class);
    when(coverage.getTestsForClass(covered)).thenReturn(Collections.singletonList(
        new TestInfo("com.example.CoveredTest", "aTest", 0, Optional.empty(), 0)));
    MutationInterceptor underTest = new GitTestChangeInterceptorFactory()
        .createInterceptor(new InterceptorParameters(null, null, coverage, null, null, null));

    MutationDetails keep = mutantIn(covered);
    MutationDetails drop = mutantIn(ClassName.fromString("com.example.NotCovered"));

    // Input order is kept: the covered mutant stays and the other is removed.
    assertThat(underTest.intercept(Arrays.asList(keep, drop), notUsed())).containsExactly(keep);
  }

  private MutationDetails mutantIn(ClassName clazz) {
    // Only the class is set; the other mutant details come from the test builder's defaults.
    return aMutationDetail().withId(aMutationId().withLocation(aLocation().withClass(clazz))).build();
  }
}
