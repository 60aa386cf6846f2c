/*
 * Builds a text summary, or a single combined JSON file, from a set of mutation result files. Both
 * entry points first merge the files through JsonAggregator. For the summary, messages become PIT
 * BuildMessages, and each class result is converted back to PIT form and replayed into a
 * MutantSummaryListener that writes to the given Writer.
 */
package com.galvarix.gitplugin.aggregate;

import com.galvarix.gitplugin.description.UrlFactory;
import com.galvarix.gitplugin.json.Message;
import com.galvarix.gitplugin.json.MutationsDocument;
import com.galvarix.gitplugin.json.Serializer;
import com.galvarix.gitplugin.json.SimplifiedClassResult;
import com.galvarix.gitplugin.json.SimplifiedToPitest;
import com.galvarix.gitplugin.summary.MutantSummaryListener;
import com.galvarix.gitplugin.summary.SummaryConfig;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.pitest.mutationtest.verify.BuildMessage;

/**
 * Given a set of mutation results, produce summary text report
 */
public class SummaryAggregator {

    /**
     * Used only to write the combined JSON. It is built with no URLs, while reading goes through
     * JsonAggregator's own serializer.
     */
    private final Serializer serializer;
    private final SimplifiedToPitest toPitest;

    public SummaryAggregator() {
        this.serializer = new Serializer(UrlFactory.noUrls());
        this.toPitest = new SimplifiedToPitest();
    }

    public void createSummary(Collection<Path> jsonFiles, SummaryConfig config, Writer out) {
        createSummaryFromResults(allResults(jsonFiles), config, out);
    }

    private void createSummaryFromResults(MutationsDocument results, SummaryConfig config, Writer out) {
        MutantSummaryListener summary = new MutantSummaryListener(
                config,
                asBuildMessage(results.getMessages()),
                out
        );

        // runStart must come before any result is handled and runEnd after the last one, following
        // PIT's listener lifecycle.
        summary.runStart();
        replayListenersOnAllProjects(results.getClassResults(), summary);
        summary.runEnd();
    }

    public void aggregateJson(Collection<Path> jsonFiles, Path outFile) throws IOException {
        // The output file is created or overwritten, and the writer is closed even if
        // serialization fails.
        try (Writer out = Files.newBufferedWriter(outFile)) {
            out.write(serializer.mapper().writeValueAsString(allResults(jsonFiles)));
        }
    }

    private MutationsDocument allResults(Collection<Path> jsonFiles) {
        JsonAggregator aggregator = new JsonAggregator();
        return aggregator.findAndCombineMutationDocuments(jsonFiles);
    }

    private void replayListenersOnAllProjects(List<SimplifiedClassResult> results, MutantSummaryListener summary) {
        results.stream()
                .map(toPitest::simpleResultToResult)
                .forEach(summary::handleMutationResult);
    }

    private List<BuildMessage> asBuildMessage(List<Message> messages) {
        return messages.stream()
                .map(m -> new BuildMessage(m.getText(), m.getUrl(), m.getPriority()))
                .collect(Collectors.toList());
    }
}
