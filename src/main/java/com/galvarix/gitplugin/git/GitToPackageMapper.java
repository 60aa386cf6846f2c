/*
 * Turns the line ranges git reports as changed between two refs into a set of class-and-line
 * locations. findChangedLocations asks the GitHandle for changed ranges and maps each file path to
 * class names by matching it against every configured code path. Each range then expands into one
 * location per line. A path matching no code path yields nothing, and one matching several code
 * paths can yield several classes; duplicates are dropped by the collected set.
 */
package com.galvarix.gitplugin.git;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;
import org.pitest.util.Log;

public class GitToPackageMapper {

  private final Collection<String> codePaths;
  private final GitHandle git;
  private final FilenameToPackageMapper filenameMapper;

  private static final Logger LOG = Log.getLogger();


  public GitToPackageMapper(GitHandle git,
      Collection<String> codePaths,
      FilenameToPackageMapper filenameMapper) {
    LOG.fine(() -> "Mapping from code paths " + codePaths.stream()
                                                      .collect(Collectors.joining(", ")));
    this.codePaths = codePaths;
    this.git = git;
    this.filenameMapper = filenameMapper;
  }

  public Set<MutantLocation> findChangedLocations(GitRef from, GitRef to) {
    return this.git.lineChangesBetween(from, to).stream()
            .peek(s -> LOG.fine(s.toString()))
            .flatMap(this::toLocation)
            .collect(Collectors.toSet());
  }


  private Stream<MutantLocation> toLocation(SourceLocation location) {
    return toClass(location.filename()).flatMap(clazz -> classLocations(clazz, location));
  }

  private Stream<MutantLocation> classLocations(ClassName clazz, SourceLocation location) {
    return IntStream.range(location.startLine(), location.endLine() + 1)
            .mapToObj(line -> MutantLocation.of(clazz, line));
  }

  private Stream<ClassName> toClass(String path) {
    return this.codePaths.stream().flatMap(
            stub -> stringToClassName(asUnix(stub), path)
    );
  }

  private Stream<ClassName> stringToClassName(String stub, String unixPath) {
    // A code path that does not occur anywhere in the changed path contributes no class.
    if (!unixPath.contains(stub)) {
      return Stream.empty();
    }
    // Skips past the stub and the slash after it. For stub "src/main/java" and path
    // "mod/src/main/java/a/B.java" the remainder "a/B.java" goes to the filename mapper. Only the
    // first occurrence of the stub is used.
    int start = unixPath.indexOf(stub) + stub.length() + 1;
    return this.filenameMapper.mapFileName(unixPath.substring(start)).stream();
  }

  private String asUnix(String stub) {
    // Git reports paths with forward slashes, so stubs written with the platform separator are
    // normalised before matching.
    return stub.replace(File.separatorChar, '/');
  }


}
