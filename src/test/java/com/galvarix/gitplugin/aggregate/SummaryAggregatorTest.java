/*
 * Writes two JSON reports of one mutant, surviving in one and killed in the other, then checks
 * that the aggregator merges them into a single mutant that keeps the higher status. The write
 * helper drives a JsonListener through runStart, one result and runEnd, in the order of a run.
 * Both files carry the same build message, so the combined output also shows duplicate messages
 * merged.
 */
package com.galvarix.gitplugin.aggregate;

import static com.galvarix.gitplugin.ResultsMother.aClassResult;
import static com.jayway.jsonpath.matchers.JsonPathMatchers.hasJsonPath;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.pitest.mutationtest.engine.MutationDetailsMother.aMutationDetail;

import com.galvarix.gitplugin.annotation.AnnotationLevel;
import com.galvarix.gitplugin.json.JsonListener;
import com.galvarix.gitplugin.summary.SummaryConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.verify.BuildMessage;

class SummaryAggregatorTest {

  SummaryAggregator underTest = new SummaryAggregator();

  @Test
  void combinesTheSameMutantFromSeveralFilesKeepingTheHighestStatus(@TempDir Path dir)
      throws IOException {
    // aMutationDetail with no overrides builds the same mutant for both files, so they describe
    // one mutant rather than two.
    List<Path> files = Arrays.asList(
        write(dir.resolve("a.json"), DetectionStatus.SURVIVED),
        write(dir.resolve("b.json"), DetectionStatus.KILLED));

    StringWriter summary = new StringWriter();
    underTest.createSummary(files, SummaryConfig.noEmojis(), summary);

    // The summary counts one mutation, not two, and reports it killed although a.json has it
    // surviving.
    assertThat(summary.toString()).contains("All 1 mutations in this change were killed");

    Path combined = dir.resolve("combined.json");
    underTest.aggregateJson(files, combined);

    String json = new String(Files.readAllBytes(combined), StandardCharsets.UTF_8);
    assertThat(json, hasJsonPath("$.classResults[*].results[*].status", contains("KILLED")));
    // The same message from both files is kept once.
    assertThat(json, hasJsonPath("$.messages[*].text", contains("a message")));
  }

  private Path write(Path file, DetectionStatus status) throws IOException {
    // The first lambda accepts every class and the second hands back its second argument
    // unchanged; the single message has a null url and priority 1.
    JsonListener listener = new JsonListener(c -> true, (c, f) -> f,
        Collections.singletonList(new BuildMessage("a message", null, 1)),
        Files.newBufferedWriter(file), AnnotationLevel.WARNING);
    listener.runStart();
    listener.handleMutationResult(aClassResult(aMutationDetail().build(), status));
    listener.runEnd();
    return file;
  }
}
