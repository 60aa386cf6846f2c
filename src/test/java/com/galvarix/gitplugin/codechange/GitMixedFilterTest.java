package com.galvarix.gitplugin.codechange;

import static com.galvarix.gitplugin.Util.notUsed;
import static com.galvarix.gitplugin.codechange.GitInterceptorFactoryTest.mutant;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.galvarix.gitplugin.git.MutantLocation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.classinfo.ClassName;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.engine.MutationDetails;

class GitMixedFilterTest {

  static final ClassName COVERED = ClassName.fromString("com.example.Covered");
  static final ClassName OTHER = ClassName.fromString("com.example.Other");
  static final ClassName CHANGED_TEST = ClassName.fromString("com.example.CoveredTest");

  @Test
  void keepsEveryMutantOfClassCoveredByChangedTestAndOnlyChangedLinesElsewhere() {
    CoverageDatabase coverage = mock(CoverageDatabase.class);
    // Other has no stub, so the mock returns an empty list for it and only Covered is tied to the
    // changed test.
    when(coverage.getTestsForClass(COVERED)).thenReturn(Collections.singletonList(
        new TestInfo(CHANGED_TEST.asJavaName(), "aTest", 0, Optional.empty(), 0)));
    GitMixedFilter underTest = new GitMixedFilter(coverage,
        Collections.singleton(CHANGED_TEST), MutantLocation.of(OTHER, 1)::equals);

    List<MutationDetails> covered = Arrays.asList(mutant(COVERED, 1), mutant(COVERED, 2));
    underTest.begin(tree(COVERED));
    assertThat(underTest.intercept(covered, notUsed())).isEqualTo(covered);

    MutationDetails changedLine = mutant(OTHER, 1);
    underTest.begin(tree(OTHER));
    assertThat(underTest.intercept(Arrays.asList(changedLine, mutant(OTHER, 2)), notUsed()))
        .containsExactly(changedLine);
  }

  private ClassTree tree(ClassName clazz) {
    // Only the internal name is set, such as com/example/Covered for the Covered class.
    ClassNode node = new ClassNode();
    node.name = clazz.asInternalName();
    return new ClassTree(node);
  }
}
