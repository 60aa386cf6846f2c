/*
 * Tests MutantSummaryListener by feeding it class results and build messages and checking the
 * Markdown it writes. runForResults builds the listener from the current config, the messages and
 * a writer over a byte buffer. It then calls runStart, handleMutationResult once per result in
 * order, and runEnd, and decodes the bytes as UTF-8. The assertions cover the overall killed and
 * surviving counts, the per-class table with its emoji markers and sort order, the trailer text,
 * bullet rendering of build messages and their deduplication.
 */
package com.galvarix.gitplugin.summary;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.verify.BuildMessage;

import static com.galvarix.gitplugin.ResultsMother.aClassResult;
import static java.util.Arrays.asList;
import static org.assertj.core.api.Assertions.assertThat;
import static org.pitest.mutationtest.LocationMother.aLocation;
import static org.pitest.mutationtest.LocationMother.aMutationId;
import static org.pitest.mutationtest.engine.MutationDetailsMother.aMutationDetail;

class MutantSummaryListenerTest {

    /**
     * runForResults reads this field when it builds the listener, so a test can swap it first, as
     * addsTrailingTextWhenSpecified does; each test instance starts again from githubEmojis().
     */
    private SummaryConfig config = SummaryConfig.githubEmojis();

    @Test
    void messagesStatesNothingIsMutableWhenNoMutations() {
        String actual = runForResults();

        assertThat(actual).contains("No mutations");
    }

    @Test
    void positiveMessageWhenAllMutantsKilled() {
        String actual = runForResults(killed(), killed(), killed());

        // Three killed and no survivors gives the all-killed sentence with the count 3, followed
        // by a blank line.
        assertThat(actual).contains("Looks good. All 3 mutations in this change were killed.\n\n");
    }

    @Test
    void messagesHasNumberOfSurvivingMutants() {
        String actual = runForResults(survivor(), survivor(), killed());

        // Two survivors and one killed give a surviving count of 2; the killed one does not add to
        // it.
        assertThat(actual).contains("Surviving mutants in this change: 2");
    }

    @Test
    void messagesHasNumberOfKilledMutants() {
        String actual = runForResults(killed(), killed(), survivor());

        assertThat(actual).contains("Killed mutants in this change: 2\n\n");
    }

    @Test
    void messageHasMarkdownTable() {
        String actual = runForResults(killed());

        // The table header has the columns class, surviving and killed, followed by the Markdown
        // separator row.
        assertThat(actual).contains("\n|class|surviving|killed|\n|---|---|---|\n");
    }

    @Test
    void messageHasMutantsPerClass() {
        ClassMutationResults fooSurvivor = resultForClass("com.example.Foo", DetectionStatus.SURVIVED);
        ClassMutationResults fooKilled = resultForClass("com.example.Foo", DetectionStatus.KILLED);
        ClassMutationResults barSurvivor =  resultForClass("com.example.Bar", DetectionStatus.SURVIVED);
        ClassMutationResults barKilled =  resultForClass("com.example.Bar", DetectionStatus.KILLED);

        // Each handled result adds one to its class's column, so Foo (two survivors, one killed)
        // shows 2|1 and Bar (three survivors, two killed) shows 3|2.
        String actual = runForResults(fooSurvivor, fooSurvivor, fooKilled,
                barSurvivor, barSurvivor, barSurvivor, barKilled, barKilled);

        assertThat(actual).contains("`com.example.Foo`|2|1");
        assertThat(actual).contains("`com.example.Bar`|3|2");

    }

    @Test
    void addsAZombieWhenAClassHasSurvivingMutants() {
        ClassMutationResults fooKilled = resultForClass("com.example.Foo", DetectionStatus.KILLED);
        ClassMutationResults barSurvivor = resultForClass("com.example.Bar", DetectionStatus.SURVIVED);
        ClassMutationResults barKilled = resultForClass("com.example.Bar", DetectionStatus.KILLED);

        String actual = runForResults(fooKilled, barSurvivor, barSurvivor, barSurvivor, barKilled,barKilled);

        // A class with 0 surviving gets :100: and one with any survivors gets :zombie:; the marker
        // goes between the row's leading pipe and the backticked class name.
        assertThat(actual).contains("|:100:`com.example.Foo`|0|1");
        assertThat(actual).contains("|:zombie:`com.example.Bar`|3|2");

    }

    @Test
    void addsTrailingTextWhenSpecified() {
        // The trailer is added here, before runForResults builds the listener, because the
        // listener takes its config when it is constructed.
        config = config.withTrailerText("I am text");

        String actual = runForResults(killed(), killed(), survivor());

        assertThat(actual).contains("\nI am text");
    }

    @Test
    void sortsMostSurvivingMutantsFirst() {
        ClassMutationResults one = resultForClass("com.example.One", DetectionStatus.SURVIVED);
        ClassMutationResults two = resultForClass("com.example.Two", DetectionStatus.SURVIVED);
        ClassMutationResults three = resultForClass("com.example.Three", DetectionStatus.SURVIVED);

        String actual = runForResults(one, two, two, three, three, three);

        // DOTALL lets .* span newlines, so the pattern checks that Three (3 survivors) comes
        // before Two (2), which comes before One (1).
        Pattern pattern = Pattern.compile(".*Three.*Two.*One.*", Pattern.DOTALL);

        assertThat(actual).containsPattern(pattern);

    }

    @Test
    void displaysBuildMessagesWithLinks() {
        BuildMessage msg = new BuildMessage("text", "https://example.com", 0);

        String actual = runForResults(asList(msg), killed());

        // A message with a URL becomes a bullet whose text links to that URL.
        assertThat(actual).contains("\n * [text](https://example.com");
    }

    @Test
    void displaysBuildMessagesWithoutLinks() {
        BuildMessage msg = new BuildMessage("text", null, 0);

        String actual = runForResults(asList(msg), killed());

        // With a null URL the message text appears as a plain bullet, with no link syntax.
        assertThat(actual).contains("\n * text");

    }

    @Test
    void doesNotDisplayDuplicateMessages() {
        BuildMessage msg = new BuildMessage("text", null, 0);

        String single = runForResults(asList(msg), killed());
        // The same message instance is passed three times, and the whole output must match the
        // single-message run, so repeats add no extra bullet.
        String many = runForResults(asList(msg,msg,msg), killed());

        assertThat(single).isEqualTo(many);

    }


    /**
     * Only the location's class name is set, and it decides which table row the result counts
     * toward.
     */
    private ClassMutationResults resultForClass(String clazz, DetectionStatus status) {
        MutationDetails mutant = aMutationDetail()
                .withId(aMutationId().withLocation(aLocation().withClass(ClassName.fromString(clazz))))
                .build();

        return aClassResult(mutant, status);
    }

    /**
     * These results use the builder's default mutation details, so they all count toward one
     * default class.
     */
    private ClassMutationResults killed() {
        return aClassResult(aMutationDetail().build(), DetectionStatus.KILLED);
    }

    private ClassMutationResults survivor() {
        return aClassResult(aMutationDetail().build(), DetectionStatus.SURVIVED);
    }

    private String runForResults(ClassMutationResults... results) {
        return runForResults(Collections.emptyList(), results);
    }

    private String runForResults(List<BuildMessage> messages, ClassMutationResults... results) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Writer out = new OutputStreamWriter(bos);
        MutantSummaryListener underTest = new MutantSummaryListener(config, messages, out);
        underTest.runStart();
        for (ClassMutationResults result : results) {
            underTest.handleMutationResult(result);
        }
        // The buffer is read only after runEnd, which must flush the writer for the test to see
        // any text.
        underTest.runEnd();

        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
