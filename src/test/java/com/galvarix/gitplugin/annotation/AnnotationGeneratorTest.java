/*
 * Tests AnnotationGenerator end to end. Each case builds mutation results with the test-data
 * mothers and writes them through a JsonListener into a JSON file on an in-memory Jimfs file
 * system. It then reads that file back with AnnotationGenerator and checks the returned
 * SourceAnnotation list. The three runForResults overloads chain, so level defaults to ERROR and
 * links default to UrlFlavour.noLinks(). Assertions cover the annotation count, title wording,
 * message text, file, line and level string.
 */
package com.galvarix.gitplugin.annotation;

import com.galvarix.gitplugin.ResultsMother;
import com.galvarix.gitplugin.json.JsonListener;
import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import static org.assertj.core.api.Assertions.assertThat;
import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.LocationMother;
import org.pitest.mutationtest.engine.MutationDetailsMother;
import org.pitest.mutationtest.engine.MutationDetailsMother.MutationDetailsBuilder;

class AnnotationGeneratorTest {

  /**
   * Accepts every class name, so the listener's class filter drops no result in these tests.
   */
  Predicate<ClassName> filter = c -> true;

  @Test
  void generatesForSingleResult() {
    List<SourceAnnotation> actual = runForResults(ResultsMother.aClassResult());
    assertThat(actual).hasSize(1);
  }

  @Test
  void generatesMultipleClassResults() {
    List<SourceAnnotation> actual = runForResults(ResultsMother.aClassResult(
            ClassName.fromString("a"), DetectionStatus.SURVIVED),
        ResultsMother.aClassResult(ClassName.fromString("b"), DetectionStatus.SURVIVED),
        ResultsMother.aClassResult(ClassName.fromString("c"), DetectionStatus.SURVIVED));

    assertThat(actual).hasSize(3);
  }

  @Test
  void doesNotReportKilledMutants() {
    // The test expects the killed result to add nothing, and the two default survived results to
    // merge into one annotation whose title counts 2 changes.
    List<SourceAnnotation> actual =
        runForResults(ResultsMother.aClassResult(DetectionStatus.KILLED,
                MutationDetailsMother.aMutationDetail().build()),
            ResultsMother.aClassResult(),
            ResultsMother.aClassResult());
    assertThat(actual).hasSize(1).allSatisfy(annotation -> annotation.getTitle()
        .contains("2 different changes"));
  }

  @Test
  void reportsFileMutantsAreIn() {
    MutationDetailsBuilder mutant =
        MutationDetailsMother.aMutationDetail().withFilename("TheMutatedFile.java");

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.INFO, ResultsMother
            .aClassResult(DetectionStatus.SURVIVED, mutant.build(),
                mutant.build()));

    // The file comes from the mutation detail's filename, which echoFileLocator passes through
    // unchanged.
    assertThat(actual.get(0).getFile()).isEqualTo("TheMutatedFile.java");
  }

  @Test
  void reportsNumberOfCoveringTests() {
    MutationDetailsBuilder mutant =
        MutationDetailsMother.aMutationDetail().withTestsInOrder(Collections.singletonList(aTest()));

    List<SourceAnnotation> actual =
        runForResults(ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED));

    // One TestInfo in the tests-in-order list is expected to appear as a covering-test count of 1.
    assertThat(actual.get(0).getMessage())
        .contains("(covered by 1 tests ");
  }

  @Test
  void reportsWhenNoTestsCoverMutant() {
    MutationDetailsBuilder mutant =
        MutationDetailsMother.aMutationDetail();

    List<SourceAnnotation> actual =
        runForResults(ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED));

    // The default mutation detail has no covering tests, so the message should carry the
    // no-coverage wording instead of a count.
    assertThat(actual.get(0).getMessage())
        .contains("(no tests cover this line ");
  }

  @Test
  void reportsTheLineMutantsAreOn() {
    MutationDetailsBuilder mutant =
        MutationDetailsMother.aMutationDetail().withLineNumber(10042);

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.INFO, ResultsMother
            .aClassResult(DetectionStatus.SURVIVED, mutant.build(),
                mutant.build()));

    assertThat(actual.get(0).getLine()).isEqualTo(10042);
  }

  @Test
  void escapesSpecialCharactersInDescription() {
    MutationDetailsBuilder mutant =
        MutationDetailsMother.aMutationDetail().withDescription("I have a \" char");

    List<SourceAnnotation> actual =
        runForResults(ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED));

    // The quote is written into JSON and read back, so the message must hold the original
    // character, not its escaped form.
    assertThat(actual.get(0).getMessage())
        .contains("I have a \" char");
  }

  @Test
  void descriptionIncludesTheMutatorName() {
    MutationDetailsBuilder mutant =
        MutationDetailsMother.aMutationDetail().withId(LocationMother.aMutationId()
            .withMutator("com.example.CleverMutator"));

    List<SourceAnnotation> actual =
        runForResults(ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED));

    assertThat(actual.get(0).getMessage())
        .contains("CleverMutator");
  }

  @Test
  void includesLinksToMutator() {
    MutationDetailsBuilder mutant = MutationDetailsMother.aMutationDetail()
        .withId(LocationMother.aMutationId()
            .withMutator("org.pitest.mutationtest.engine.gregor.mutators.MathMutator"));

    MutationDetailsBuilder mutantNoLink = MutationDetailsMother.aMutationDetail()
        .withId(LocationMother.aMutationId()
            .withMutator("NO_LINK"));

    // Stub flavour that echoes its arguments, so the message shows which URL and mutator name the
    // generator passed in.
    UrlFlavour url = new UrlFlavour() {
      @Override
      public String mutatorLink(String url, String mutator) {
        return "link added " + url + " " + mutator;
      }
    };

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.WARNING, url,
            ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED),
            ResultsMother.aClassResult(mutantNoLink.build(), DetectionStatus.SURVIVED));

    // For a mutator the generator recognises, the stub's output with a documentation URL and the
    // short mutator name should appear in the message.
    assertThat(actual.get(0).getMessage())
        .contains("link added https://docs.galvarix.com/docs/mutators/math MathMutator");

    // Both class results use the default location and line, so they share the first annotation;
    // the unknown mutator's name appears bare after the coverage note, with no link text.
    assertThat(actual.get(0).getMessage())
        .contains("(no tests cover this line NO_LINK)");
  }

  @Test
  void outputsGithubFailuresWhenLevelIsError() {
    MutationDetailsBuilder mutant = MutationDetailsMother.aMutationDetail();

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.ERROR,
            ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED));

    // Expected mapping of levels to output strings: ERROR gives "failure", WARNING gives "warning"
    // and INFO gives "notice".
    assertThat(actual.get(0).getAnnotationLevel()).isEqualTo("failure");
  }

  @Test
  void outputsGithubWarningsWhenLevelIsWarning() {
    MutationDetailsBuilder mutant = MutationDetailsMother.aMutationDetail();

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.WARNING,
            ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED));

    assertThat(actual.get(0).getAnnotationLevel()).isEqualTo("warning");
  }

  @Test
  void outputsGithubNoticesWhenLevelIsInfo() {
    MutationDetailsBuilder mutant = MutationDetailsMother.aMutationDetail();

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.INFO,
            ResultsMother.aClassResult(mutant.build(), DetectionStatus.SURVIVED));

    assertThat(actual.get(0).getAnnotationLevel()).isEqualTo("notice");
  }

  @Test
  void describesSingleChangesAsAChange() {
    MutationDetailsBuilder mutant = MutationDetailsMother
        .aMutationDetail()
        .withLineNumber(42);

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.INFO, ResultsMother
            .aClassResult(DetectionStatus.SURVIVED, mutant.build()));

    // A lone mutation on a line is expected to get singular wording in the title.
    assertThat(actual.get(0).getTitle())
        .contains("A change can be made to line 42");
  }

  @Test
  void groupsMutationsOnSameLineOfMethodTogether() {
    MutationDetailsBuilder mutant1 = MutationDetailsMother
        .aMutationDetail()
        .withId(LocationMother.aMutationId()
            .withMutator("mutator1"))
        .withLineNumber(101);
    MutationDetailsBuilder mutant2 = MutationDetailsMother
        .aMutationDetail()
        .withId(LocationMother.aMutationId().withMutator("mutator2"))
        .withLineNumber(101);

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.INFO, ResultsMother.aClassResult(DetectionStatus.SURVIVED,
            mutant1.build(), mutant2.build()));

    assertThat(actual.get(0).getTitle())
        .contains("2 different changes can be made to line 101");
  }

  @Test
  void groupsMutationsInDifferentLambdasOnSameLineSeperately() {
    MutationDetailsBuilder inlambda1 = MutationDetailsMother
        .aMutationDetail()
        .withLineNumber(7)
        .withId(LocationMother.aMutationId()
            .withLocation(LocationMother.aLocation().withMethod("lambda$foo$1")));

    MutationDetailsBuilder inlambda1b = MutationDetailsMother
        .aMutationDetail()
        .withLineNumber(7)
        .withId(LocationMother.aMutationId()
            .withMutator("mutatorb")
            .withLocation(LocationMother.aLocation().withMethod("lambda$foo$1")));

    MutationDetailsBuilder inlambda2 = MutationDetailsMother
        .aMutationDetail()
        .withLineNumber(7)
        .withId(LocationMother.aMutationId()
            .withLocation(LocationMother.aLocation().withMethod("lambda$foo$2")));

    MutationDetailsBuilder inlambda2b = MutationDetailsMother
        .aMutationDetail()
        .withLineNumber(7)
        .withId(LocationMother.aMutationId()
            .withMutator("mutatorb")
            .withLocation(LocationMother.aLocation().withMethod("lambda$foo$2")));

    List<SourceAnnotation> actual =
        runForResults(AnnotationLevel.INFO, ResultsMother.aClassResult(DetectionStatus.SURVIVED,
            inlambda1.build(), inlambda1b.build(), inlambda2.build(), inlambda2b.build()));

    assertThat(actual.get(0).getTitle())
        .contains("2 different changes can be made to a lambda on line 7");

    assertThat(actual.get(1).getTitle())
        .contains("2 different changes can be made to a lambda on line 7");
  }

  /**
   * Defaults the level to ERROR for tests that do not care about it.
   */
  private List<SourceAnnotation> runForResults(ClassMutationResults... results) {
    return runForResults(AnnotationLevel.ERROR, results);
  }

  private List<SourceAnnotation> runForResults(AnnotationLevel level,
      ClassMutationResults... results) {

    // Defaults to the flavour that builds no links, so messages carry plain mutator names.
    return runForResults(level, UrlFlavour.noLinks(), results);
  }

  private List<SourceAnnotation> runForResults(AnnotationLevel level, UrlFlavour urlFlavour,
      ClassMutationResults... results) {
    // A fresh in-memory Unix file system per call keeps runs from sharing output and keeps the
    // disk untouched.
    FileSystem fs = Jimfs.newFileSystem(Configuration.unix());
    Path file = fs.getPath("file.json");
    Writer out = null;
    try {
      // The checked IOException is rethrown unchecked, so the test methods need no throws clause.
      out = Files.newBufferedWriter(file);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    JsonListener json = new JsonListener(filter,
        echoFileLocator(), Collections.emptyList(),
        out, level);
    // The listener is driven in run order: start, one handleMutationResult per class result, then
    // end. Only after that is the file handed to the generator.
    json.runStart();
    for (ClassMutationResults result : results) {
      json.handleMutationResult(result);
    }
    json.runEnd();

    AnnotationGenerator underTest = new AnnotationGenerator(urlFlavour);
    // The generator reads the single written file and returns one annotation per group of
    // surviving mutations.
    return underTest.annotations(Collections.singleton(file));
  }

  private SourceFileLocator echoFileLocator() {
    // Ignores the class name and returns the filename as given, so annotation files equal the
    // mutation details' filenames.
    return (className, filename) -> filename;
  }

  private TestInfo aTest() {
    // Empty strings and zeros are enough, because the tests only count covering tests.
    return new TestInfo("", "", 0, Optional.empty(), 0);
  }

}
