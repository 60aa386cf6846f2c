/*
 * Converts pitest's per-class mutation results into the flat SimplifiedResult form used in the
 * JSON report. Each mutation is copied field by field. The locator supplies a source path,
 * normalised to forward slashes. Each mutation also gets a Base64 identifier derived from its
 * mutation identity, and a URL when the factory offers one.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.galvarix.gitplugin.description.UrlFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.engine.MutationIdentifier;

public class PitestToSimplified {

  private final UrlFactory urlFactory;

  public PitestToSimplified(UrlFactory urlFactory) {
    this.urlFactory = urlFactory;
  }

  public SimplifiedClassResult asSimplifiedClassResult(ClassMutationResults r,
          SourceFileLocator locator) {
    // Mutations keep the order pitest gives them.
    List<SimplifiedResult> results = r.getMutations().stream()
            .map(res -> fromMutationResult(res, locator))
            .collect(Collectors.toList());
    return new SimplifiedClassResult(results);
  }

  public SimplifiedResult fromMutationResult(MutationResult result,
          SourceFileLocator sourceFileLocator) {
    SimplifiedResult r = new SimplifiedResult();
    r.setLineNumber(result.getDetails().getLineNumber());
    r.setStatus(result.getStatus());
    r.setDescription(result.getDetails().getDescription());
    r.setFilename(result.getDetails().getFilename());
    r.setMutatedClass(result.getDetails().getClassName().asJavaName());
    r.setMutator(result.getDetails().getId().getMutator());
    r.setMethodName(result.getDetails().getMethod());
    r.setMethodDesc(result.getDetails().getId().getLocation().getMethodDesc());
    // Stores only how many tests pitest lists for the mutation, not the tests themselves.
    r.setTestCount(result.getDetails().getTestsInOrder().size());
    // The locator may answer with platform separators, so the path is normalised to forward
    // slashes for the report.
    r.setSourcePath(asUnix(
            sourceFileLocator.findSourceFile(result.getDetails().getClassName(),
                    result.getDetails().getFilename())));
    r.setId(createId(result));
    // When the factory offers no URL, the field stays null.
    createInfoUrl(result).ifPresent(r::setUrl);
    return r;
  }

  private Optional<String> createInfoUrl(MutationResult result) {
    return urlFactory.urlForMutant(result);
  }

  private static String createId(MutationResult result) {
    MutationIdentifier mid = result.getDetails().getId();
    // Concatenates class name, method name, descriptor, mutator, first index and the index list's
    // string form with no separators. The same mutation identity therefore always yields the same
    // id.
    String idBase = mid.getClassName().asJavaName() +
                    mid.getLocation().getMethodName() +
                    mid.getLocation().getMethodDesc() +
                    mid.getMutator() +
                    mid.getFirstIndex() +
                    String.valueOf(mid.getIndexes());
    // Base64 of the UTF-8 bytes turns that string into an id. It is an encoding, not a hash, so
    // its length grows with the inputs.
    return Base64.getEncoder()
            .encodeToString(idBase.getBytes(StandardCharsets.UTF_8));
  }

  private static String asUnix(String path) {
    return path.replace(File.separatorChar, '/');
  }
}
