/*
 * Tests the JSON reporting listener by driving it through a whole run and parsing the text it
 * writes with JSONPath matchers. Each test builds mutation results with the mother helpers and
 * passes them to runForResults. That helper constructs the listener and calls runStart, then
 * handleMutationResult once per class result, then runEnd, and decodes the buffered bytes. The
 * filter field is the only state the tests change: one test swaps it before running, so the
 * listener it builds drops matching classes.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.AnnotationLevel;
import com.galvarix.gitplugin.annotation.SourceFileLocator;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.MutationDetailsMother;
import org.pitest.mutationtest.verify.BuildMessage;

import static com.galvarix.gitplugin.ResultsMother.aClassResult;
import static com.galvarix.gitplugin.annotation.AnnotationLevel.WARNING;
import static com.jayway.jsonpath.matchers.JsonPathMatchers.hasJsonPath;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.pitest.mutationtest.DetectionStatus.SURVIVED;
import static org.pitest.mutationtest.LocationMother.aMutationId;

class JsonListenerTest {

    /**
     * Accepts every class by default. runForResults reads this field when it constructs the
     * listener, so a test must reassign it before calling runForResults. JUnit Jupiter's default
     * per-method lifecycle gives each test a fresh instance, so a reassignment does not carry over
     * to other tests.
     */
    Predicate<ClassName> filter = c -> true;

    @Test
    void producesEmptyArraysWhenNoResults() {
        final String actual = runForResults();

        // Exact string comparison, so it pins spacing and key order as well as content:
        // annotationLevel first, then messages, then classResults. The level is WARNING because
        // the one-argument runForResults passes that default.
        assertThat(actual, equalTo("{\"annotationLevel\" : \"WARNING\", \"messages\" : [], \"classResults\" " +
                ":" +
                " " +
                "[]}"));
    }

    @Test
    void generatesValidJsonArrayForSingleResult() {
        final String actual = runForResults(aClassResult());

        assertThat(actual, hasJsonPath("$.classResults[*]", hasSize(equalTo(1))));
    }

    @Test
    void generatesValidJsonArrayForMultipleResults() {
        final String actual = runForResults(aClassResult(), aClassResult(), aClassResult());

        assertThat(actual, hasJsonPath("$.classResults[*]", hasSize(equalTo(3))));

        // With three results the separators must fall between objects. A comma straight after the
        // opening bracket, or two objects touching with no comma, would both show up as these
        // substrings.
        assertThat(actual, not(containsString("[,")));
        assertThat(actual, not(containsString("}{")));
    }

    @Test
    void includesDetectionStatus() {
        // Given
        final ClassMutationResults
                mutants =
                aClassResult(DetectionStatus.MEMORY_ERROR,
                        MutationDetailsMother.aMutationDetail().build());
        // When
        final String actual = runForResults(aClassResult(), mutants, aClassResult());

        // Then
        assertThat(actual, hasJsonPath("$.classResults[1].results[0].status", equalTo
                ("MEMORY_ERROR")));
    }

    @Test
    void includesBuildMessages() {
        // Given
        final BuildMessage msg1 = new BuildMessage("text", "https://www.example.com", 1);
        // The priorities 1 and 2 must come out as JSON numbers, not strings, for the integer
        // equalTo matchers below to pass.
        final BuildMessage msg2 = new BuildMessage("text2", "https://www.example2.com", 2);

        // When
        final String actual = runForResults(AnnotationLevel.WARNING, asList(msg1, msg2));

        // Then
        assertThat(actual, hasJsonPath("$.messages[0].text", equalTo("text")));
        assertThat(actual, hasJsonPath("$.messages[0].url", equalTo("https://www.example.com")));
        assertThat(actual, hasJsonPath("$.messages[0].priority", equalTo(1)));

        assertThat(actual, hasJsonPath("$.messages[1].text", equalTo("text2")));
        assertThat(actual, hasJsonPath("$.messages[1].url", equalTo("https://www.example2.com")));
        assertThat(actual, hasJsonPath("$.messages[1].priority", equalTo(2)));
    }

    @Test
    void reportsFileMutantsAreIn() {
        // Given
        final MutationDetailsMother.MutationDetailsBuilder md =
                MutationDetailsMother.aMutationDetail().withFilename
                        ("TheMutatedFile.java");
        // Both mutations in the class carry the same filename, and only the first is inspected.
        final String actual = runForResults(aClassResult(SURVIVED, md.build(), md.build()));

        assertThat(actual, hasJsonPath("$.classResults[0].results[0].filename", equalTo
                ("TheMutatedFile.java")));
    }

    @Test
    void reportsNumberOfCoveringTests() {
        final MutationDetailsMother.MutationDetailsBuilder md =
                MutationDetailsMother.aMutationDetail().withTestsInOrder(singletonList
                        (aTest()));

        // testCount is expected to equal the length of the list passed to withTestsInOrder, here
        // one test.
        final String actual = runForResults(aClassResult(md.build(), SURVIVED));

        assertThat(actual, hasJsonPath("$.classResults[0].results[0].testCount", equalTo(1)));
    }

    @Test
    void reportsWhenNoTestsCoverMutant() {
        final MutationDetailsMother.MutationDetailsBuilder md =
                MutationDetailsMother.aMutationDetail();
        // No covering tests are given to the builder, so the count is expected to be 0 rather than
        // the field being left out.
        final String actual = runForResults(aClassResult(md.build(), SURVIVED));

        assertThat(actual, hasJsonPath("$.classResults[0].results[0].testCount", equalTo(0)));
    }

    @Test
    void reportsTheLineMutantsAreOn() {
        // Given
        final MutationDetailsMother.MutationDetailsBuilder md =
                MutationDetailsMother.aMutationDetail().withLineNumber(10042);
        final String actual = runForResults(aClassResult(SURVIVED, md.build(), md.build()));

        assertThat(actual, hasJsonPath("$.classResults[0].results[0].lineNumber", equalTo
                (10042)));
    }

    @Test
    void escapesSpecialCharactersInDescription() {
        final MutationDetailsMother.MutationDetailsBuilder md =
                MutationDetailsMother.aMutationDetail().withDescription("I have a \" char");

        final String actual = runForResults(aClassResult(md.build(), SURVIVED));

        // The description holds a double quote. hasJsonPath can only parse the output if that
        // quote is escaped, and after parsing the value must contain the raw quote again.
        assertThat(actual, hasJsonPath("$.classResults[0].results[0].description",
                containsString("I have a \" char")));
    }

    @Test
    void recordsMutatorName() {
        final MutationDetailsMother.MutationDetailsBuilder md =
                MutationDetailsMother.aMutationDetail()
                        .withId(aMutationId().withMutator("com.example.CleverMutator"));

        final String actual = runForResults(aClassResult(md.build(), SURVIVED));

        assertThat(actual, hasJsonPath("$.classResults[0].results[0].mutator", containsString
                ("com.example.CleverMutator")));
    }

    @Test
    void outputsGithubFailuresWhenLevelIsError() {
        final MutationDetailsMother.MutationDetailsBuilder md =
                MutationDetailsMother.aMutationDetail();

        final String actual = runForResults(AnnotationLevel.ERROR, emptyList(),
                aClassResult(md.build(), SURVIVED));

        assertThat(actual, hasJsonPath("annotationLevel", equalTo("ERROR")));
    }

    @Test
    void doesNotReportClassesThatDoNotMathFilter() {
        final MutationDetails md =
                MutationDetailsMother.aMutationDetail().build();

        // Rejects exactly the class of the single mutation, so the one class result is filtered
        // out and classResults must be an empty array.
        filter = c -> !c.equals(md.getClassName());

        final String actual = runForResults(AnnotationLevel.INFO, emptyList(),
                aClassResult(md, SURVIVED));

        assertThat(actual, hasJsonPath("$.classResults", hasSize(0)));
    }

    private TestInfo aTest() {
        // A test with empty names and zero values. Only how many of these a mutation holds is
        // observed, through testCount.
        return new TestInfo("", "", 0, Optional.empty(), 0);
    }

    private String runForResults(final ClassMutationResults... results) {
        // Defaults to WARNING with no build messages, matching the annotationLevel expected in the
        // empty-output test.
        return runForResults(WARNING, emptyList(), results);
    }

    private String runForResults(final AnnotationLevel level,
                                 final List<BuildMessage> messages,
                                 final ClassMutationResults... results) {

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final Writer out = new OutputStreamWriter(bos);

        final JsonListener underTest = new JsonListener(filter, locator(), messages, out, level);

        // The calls follow the order of a run: start, one call per class result, end. The buffer
        // is read only after runEnd has been called.
        underTest.runStart();

        for (final ClassMutationResults result : results) {
            underTest.handleMutationResult(result);
        }

        underTest.runEnd();

        // Decodes the bytes written through the writer that wraps bos.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private SourceFileLocator locator() {
        // Returns the filename argument unchanged, so filenames in the output are exactly those
        // set on the mutation details.
        return (c, f) -> f;
    }

}
