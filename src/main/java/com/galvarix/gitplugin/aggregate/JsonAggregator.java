/*
 * Reads mutation result documents from JSON files and merges them into one MutationsDocument.
 * findAndCombineMutationDocuments drops repeated paths, missing files and empty files,
 * deserializes the rest, then passes them to combineDocuments. There, class results are regrouped
 * by mutated class, and results that share a mutant id are folded into one by combineDuplicates
 * and combine. Messages are merged and ordered by priority, and the annotation level comes from
 * the first document.
 */
package com.galvarix.gitplugin.aggregate;

import com.galvarix.gitplugin.annotation.AnnotationLevel;
import com.galvarix.gitplugin.description.DefaultUrlFactory;
import com.galvarix.gitplugin.json.Message;
import com.galvarix.gitplugin.json.MutationsDocument;
import com.galvarix.gitplugin.json.Serializer;
import com.galvarix.gitplugin.json.SimplifiedClassResult;
import com.galvarix.gitplugin.json.SimplifiedResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.pitest.mutationtest.DetectionStatus;

public class JsonAggregator {
    private final Serializer serializer;

    public JsonAggregator() {
        serializer = new Serializer(new DefaultUrlFactory());
    }

    public MutationsDocument findAndCombineMutationDocuments(Collection<Path> jsonFiles) {
        List<MutationsDocument> docs = jsonFiles.stream()
                .distinct()
                .filter(Files::exists)
                .filter(this::nonEmpty)
                .map(this::toDoc)
                .collect(Collectors.toList());

        return combineDocuments(docs);
    }

    private boolean nonEmpty(Path path) {
        try {
            return Files.size(path) > 0L;
        } catch (IOException e) {
            return false;
        }
    }

    public MutationsDocument combineDocuments(List<MutationsDocument> docs) {
        // Results from every document are pooled and regrouped by mutated class, so one class
        // reported in two files ends up as a single class result.
        Map<String, List<SimplifiedResult>> allResults = docs.stream()
                .flatMap(d -> d.getClassResults().stream())
                .flatMap(d -> d.getResults().stream())
                .collect(Collectors.groupingBy(SimplifiedResult::getMutatedClass));

        List<List<SimplifiedResult>> results = allResults.values().stream()
                .map(this::combineDuplicates)
                .collect(Collectors.toList());

        List<SimplifiedClassResult> classResults = results.stream()
                .map(SimplifiedClassResult::new)
                .collect(Collectors.toList());

        List<Message> messages = docs.stream()
                .flatMap(d -> d.getMessages().stream())
                .distinct()
                .sorted(Comparator.comparingInt(Message::getPriority))
                .collect(Collectors.toList());

        // Only the first document's level is used and later levels are ignored; WARNING is used
        // when the list is empty.
        AnnotationLevel level = docs.stream()
                .map(MutationsDocument::getAnnotationLevel)
                .findFirst()
                .orElse(AnnotationLevel.WARNING);

        return new MutationsDocument(
                level,
                messages,
                classResults
        );
    }

    /**
     * Per-class, the same mutant may appear multiple times.
     * Combine these down to one result per mutant id.
     */
    private List<SimplifiedResult> combineDuplicates(List<SimplifiedResult> original) {
        Map<String, List<SimplifiedResult>> grouped = original.stream().collect(Collectors.groupingBy(SimplifiedResult::getId));
        return grouped.values().stream()
                .map(this::combine)
                .collect(Collectors.toList());
    }

    /**
     * Merges one mutant's results by summing the test counts and keeping the status that
     * StatusComparator ranks highest. For example, SURVIVED with 3 tests plus KILLED with 2 tests
     * gives KILLED with 5 tests.
     */
    private SimplifiedResult combine(List<SimplifiedResult> simplifiedResults) {
        int testCount = simplifiedResults.stream().mapToInt(SimplifiedResult::getTestCount).sum();
        DetectionStatus status = simplifiedResults.stream().map(SimplifiedResult::getStatus)
                .max(new StatusComparator())
                .orElse(DetectionStatus.NOT_STARTED);

        // groupingBy never produces an empty group, so get(0) always has an element. The first
        // result is updated in place and returned, which means the input objects are modified.
        SimplifiedResult firstResult = simplifiedResults.get(0);
        firstResult.setTestCount(testCount);
        firstResult.setStatus(status);

        return firstResult;
    }

    private MutationsDocument toDoc(Path path)  {
        try (InputStream is = Files.newInputStream(path)) {
            return serializer.deserialize(is);
        } catch (IOException e) {
            throw new RuntimeException("Error processing " + path, e);
        }
    }
}
