/*
 * Turns merged mutation results into source annotations for mutants that no test detected. Files
 * are merged through JsonAggregator, and within each class the undetected results are grouped by
 * line number and method name. Each group becomes one SourceAnnotation whose title counts the
 * changes and whose message lists one bullet per mutant, at the level carried by the merged
 * document. Mutator names are shortened to their simple class name and may be linked through the
 * chosen UrlFlavour.
 */
package com.galvarix.gitplugin.annotation;

import com.galvarix.gitplugin.aggregate.JsonAggregator;
import com.galvarix.gitplugin.json.MutationsDocument;
import com.galvarix.gitplugin.json.SimplifiedClassResult;
import com.galvarix.gitplugin.json.SimplifiedResult;
import com.galvarix.gitplugin.util.Pair;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;

/**
 * Generates source annotations for all undetected mutants found in a set of JSON result files,
 * grouped by line and method.
 */
public class AnnotationGenerator {

    private final UrlFlavour urlFlavour;

    public AnnotationGenerator(UrlFlavour urlFlavour) {
        this.urlFlavour = urlFlavour;
    }

    public List<SourceAnnotation> annotations(Set<Path> jsonFiles) {
        JsonAggregator aggregator = new JsonAggregator();
        MutationsDocument doc = aggregator.findAndCombineMutationDocuments(jsonFiles);
        AnnotationLevel level = doc.getAnnotationLevel();

        return doc.getClassResults().stream()
                .flatMap(r -> toSourceAnnotation(r, level))
                .collect(Collectors.toList());
    }

    /**
     * Detected mutants are removed first, so a class where every mutant was detected yields no
     * annotations. The order of the groups is not guaranteed, because groupingBy makes no ordering
     * promise.
     */
    private Stream<SourceAnnotation> toSourceAnnotation(SimplifiedClassResult results, AnnotationLevel level) {
        // filter out successes!
        Map<Pair<Integer, String>, List<SimplifiedResult>> byLineAndLocation = results.getResults().stream()
                .filter(r -> !r.getStatus().isDetected())
                .collect(Collectors.groupingBy(this::toLineLocationPair));

        return byLineAndLocation.entrySet().stream()
                .map(pair -> toSourceAnnotation(pair.getKey(), pair.getValue(), level));
    }

    private Pair<Integer, String> toLineLocationPair(SimplifiedResult result) {
        return Pair.of(result.getLineNumber(), result.getMethodName());
    }

    private SourceAnnotation toSourceAnnotation(Pair<Integer, String> location, List<SimplifiedResult> results, AnnotationLevel level) {
        // The file path comes from the first mutant, since every mutant in a group shares a line
        // and method within one class.
        SimplifiedResult firstMutant = results.get(0);
        // Joined as a bullet list, so two mutants give "* first\n* second".
        String message = results.stream()
                .map(this::makeMessage)
                .collect(Collectors.joining("\n* ", "* ", ""));

        SourceAnnotation annotation = new SourceAnnotation();
        annotation.setFile(firstMutant.getSourcePath());
        annotation.setTitle(makeTitle(location, results));
        annotation.setLine(location.a());
        annotation.setMessage(message);
        annotation.setAnnotationLevel(level);
        return annotation;
    }

    private String makeTitle(Pair<Integer, String> location, List<SimplifiedResult> results) {
        String changeText;
        if (results.size() == 1) {
            changeText = "A change ";
        }
        else {
            changeText = results.size() + " different changes ";
        }

        return changeText + "can be made to " + locationText(location) + " without causing a test to fail";
    }

    private String locationText(Pair<Integer, String> location) {
        String methodName = location.b();
        // Names starting with lambda$ are the synthetic methods javac generates for lambda bodies,
        // so the title reads "a lambda on line N" instead.
        if (!methodName.startsWith("lambda$")) {
            return "line " + location.a();
        }

        // TODO, is it possible to get the containing method, since we know line number?
        return "a lambda on line " + location.a();
    }

    private String makeMessage(SimplifiedResult result) {
        int testCount = result.getTestCount();
        String mutator;
        if (result.getUrl() != null) {
            mutator = urlFlavour.mutatorLink(result.getUrl(), cleanMutatorName(result.getMutator()));
        }
        else {
            mutator = cleanMutatorName(result.getMutator());
        }

        // A count of zero means no test reached the line, giving for example "desc (no tests cover
        // this line FooMutator)".
        if (testCount == 0) {
            return result.getDescription() + " (no tests cover this line " + mutator + ")";
        }

        return result.getDescription() + " (covered by " + testCount + " tests " + mutator + ")";
    }

    /**
     *
     * @param mutator Fully qualified mutator class name
     * @return Cleaned string
     */
    private String cleanMutatorName(String mutator) {
        // For example, "a.b.FooMutator" becomes "FooMutator".
        return ClassName.fromString(mutator).getNameWithoutPackage().asJavaName();
    }
}
